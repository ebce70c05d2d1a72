/*
 * Checks the rights-only entries of a post's more menu and the approval queue. openMenu clicks the
 * more button and returns the content of the popup shown last; the eatery tests use it too. Admin
 * 10001 pushes, edits and deletes the newest news post and approves a waiting post. Plain user
 * 10002 sees those entries hidden, and when the push task is run directly he gets 403 and the post
 * is unchanged.
 */
package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.PublishNewsActivity;
import com.solralix.x63.R;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.fragments.VerifyFragment;
import com.solralix.x63.http.task.PushNewsTask;

/** The "more" menu of a post for users with rights: push, edit, delete, approve; a plain user sees none of them. */
@RunWith(RobolectricTestRunner.class)
public class ManageTest {

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	static View openMenu(Activity screen) {
		screen.findViewById(R.id.more).performClick();
		// The menu is the latest popup the application showed, so no other popup may open between
		// the click and this read.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return menu.getContentView();
	}

	@Test
	public void anAdminPushesEditsAndDeletesAPost() throws Exception {
		final ContentActivity screen = PostTest.openFirstNews("10001");
		final JSONObject post = PostTest.newestNews();
		View menu = openMenu(screen);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.push_news).getVisibility());
		menu.findViewById(R.id.push_news).performClick();
		// Push asks for confirmation, and FlowerTest.confirm accepts the latest dialog.
		FlowerTest.confirm();
		assertTrue(Square.until(() -> post.optInt("pushed") == 1));

		// Cleared so that the intent read next is the one the edit entry starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		openMenu(screen).findViewById(R.id.edit_news).performClick();
		// The edit entry starts the editor for a result; its intent is launched here to check that
		// the editor receives the post's title.
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity editor = AppHost.launch(PublishNewsActivity.class, edit);
		assertEquals("新专辑今日正式发行", ((EditText) editor.findViewById(R.id.title)).getText().toString());
		editor.finish();

		openMenu(screen).findViewById(R.id.del).performClick();
		// Deleting closes the screen and removes the post object from the store's list.
		assertTrue(Square.until(() -> screen.isFinishing()));
		assertFalse(Square.server.getStore().list("posts").contains(post));
	}

	@Test
	public void aPlainUserGetsNoRightsEntriesAndTheServerRefusesHim() throws Exception {
		ContentActivity screen = PostTest.openFirstNews("10002");
		View menu = openMenu(screen);
		assertEquals(View.GONE, menu.findViewById(R.id.push_news).getVisibility());
		assertTrue(menu.findViewById(R.id.del).getVisibility() != View.VISIBLE);
		assertTrue(menu.findViewById(R.id.edit_news).getVisibility() != View.VISIBLE);
		// The status stays 0 until onPostExecute stores the task's result, so waiting for non-zero
		// detects completion.
		final int[] status = new int[1];
		// Run directly to check that the server refuses a push from a plain user, whatever the
		// menu shows.
		new PushNewsTask(PostTest.newestNews().getString("id")) {
			@Override
			protected void onPostExecute(Integer result) {
				status[0] = result;
			}
		}.executeA(null, null);
		assertTrue(Square.until(() -> status[0] != 0));
		// 403 is the refusal, and pushed stays 0.
		assertEquals(403, status[0]);
		assertEquals(0, PostTest.newestNews().optInt("pushed"));
	}

	@Test
	public void anAdminApprovesAWaitingPostFromTheVerifyTabWhichAPlainUserGetsEmpty() throws Exception {
		final JSONObject waiting = Square.server.getStore().find("posts", "title", "粉丝自制应援视频");
		SquareActivity square = Square.open();
		// Tab 10 is the verify tab, opened before anyone signs in.
		final VerifyFragment tab = Square.tab(square, 10);
		AppHost.settle(500);
		// Signed out, the queue holds no rows beyond its headers.
		assertEquals(0, BoardTest.list(tab).getAdapter().getCount() - BoardTest.list(tab).getHeaderViewsCount());
		Square.signIn("10001");
		Square.pull(tab.getView().findViewById(R.id.timeline_listview));
		assertTrue(Square.until(() -> Square.texts(BoardTest.list(tab), R.id.timeline_item_title).contains("粉丝自制应援视频")));
		ListView list = BoardTest.list(tab);
		// Opens the waiting post from the first data row.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		final ContentActivity screen = (ContentActivity) AppHost.follow(5000);
		AppHost.settle(300);
		openMenu(screen).findViewById(R.id.pass_news).performClick();
		// Passing it closes the screen and sets the post's status to 1 in the store.
		assertTrue(Square.until(() -> screen.isFinishing() && waiting.optInt("status") == 1));
		// the queue, now empty, shows empty when pulled
		Square.pull(tab.getView().findViewById(R.id.timeline_listview));
		assertTrue(Square.until(() -> BoardTest.list(tab).getAdapter().getCount() == BoardTest.list(tab).getHeaderViewsCount()));
	}
}
