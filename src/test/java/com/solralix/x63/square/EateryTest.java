/*
 * Walks an eatery task post through the admin's task list in the message centre. setUp leaves the
 * titled post as the only one with a task, and openTask signs in 10001 and opens the task tab and
 * then the post. The tests then retitle the post, mark it best and review it. The review popup
 * appears after a delay, so reviewPopup advances the main looper before reading it. Results are
 * checked on the store's post object, which the server changes in place; the last test also runs
 * the review task directly as a plain user.
 */
package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.AppHost;
import com.solralix.x63.EateryContentActivity;
import com.solralix.x63.MessageActivity;
import com.solralix.x63.R;
import com.solralix.x63.fragments.TaskFragment;
import com.solralix.x63.http.task.AdminInspectTask;

/** An eatery task post from the admin's task list: title edit, mark best, the review and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class EateryTest {

	/**
	 * The store's eatery post, held by reference so the server's later changes to it are visible
	 * here.
	 */
	private JSONObject post;

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
		post = Square.server.getStore().find("posts", "title", "今天的饭堂打卡");
		for (JSONObject other : Square.server.getStore().list("posts")) {	// the only task post
			if (other != post) {
				other.remove("task");
				other.put("status", 10);
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** The admin's task list in the message centre, its notice tapped: the eatery post, loaded. */
	private EateryContentActivity openTask(final ListView[] tasks) throws Exception {
		Square.open();
		Square.signIn("10001");
		// Launched with wich set to 2; the loop then picks the TaskFragment out of the centre's
		// fragments.
		MessageActivity centre = AppHost.launch(MessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("wich", 2));
		for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
			if (f instanceof TaskFragment) {
				// The list goes into tasks[0] so the caller and the lambdas, which need an
				// effectively final variable, see the same list.
				tasks[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.message_listview)).getRefreshableView();
			}
		}
		// At least one row beyond headers and footers means the task has loaded.
		assertTrue(Square.until(() -> tasks[0].getAdapter().getCount() > tasks[0].getHeaderViewsCount() + tasks[0].getFooterViewsCount()));
		// Clicks a freshly built view of the first data row, which starts the post screen.
		tasks[0].getAdapter().getView(tasks[0].getHeaderViewsCount(), null, tasks[0]).performClick();
		final EateryContentActivity screen = (EateryContentActivity) AppHost.follow(5000);
		// The title field being filled shows the post has loaded.
		assertTrue(Square.until(() -> "今天的饭堂打卡".equals(((TextView) Square.find(screen, R.id.title)).getText().toString())));
		return screen;
	}

	/** The review popup that opens a second after the task post. */
	private static View reviewPopup() {
		// 1100 ms passes the one-second delay with some room, so the delayed popup has been shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void anAdminRetitlesATaskPostMarksItBestAndRatesIt() throws Exception {
		final ListView[] tasks = new ListView[1];
		final EateryContentActivity screen = openTask(tasks);
		Square.find(screen, R.id.title).performClick();
		AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(edit).getView()).setText("今天的饭堂打卡（精选）");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Square.until(() -> "今天的饭堂打卡（精选）".equals(post.optString("title"))));

		View menu = ManageTest.openMenu(screen);
		menu.findViewById(R.id.add_good).performClick();
		// The best-mark form is the popup shown last, right after add_good.
		View best = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) best.findViewById(R.id.add_good_reason)).setText("认真打卡");
		best.findViewById(R.id.submit_top).performClick();
		assertTrue(Square.until(() -> post.optInt("best") == 1));
		assertEquals("认真打卡", post.getString("bestReason"));

		View review = reviewPopup();
		review.findViewById(R.id.level_1).performClick();
		((EditText) review.findViewById(R.id.inspect_content)).setText("图文完整");
		review.findViewById(R.id.submit_top).performClick();
		// Submitting closes the screen and removes the task from the list, leaving only header and
		// footer rows.
		assertTrue(Square.until(() -> screen.isFinishing() && tasks[0].getAdapter().getCount() == tasks[0].getHeaderViewsCount() + tasks[0].getFooterViewsCount()));
		// The level_1 choice is stored as level 3, together with the note.
		assertEquals(3, post.getJSONObject("inspect").getInt("level"));
		assertEquals("图文完整", post.getJSONObject("inspect").getString("note"));
	}

	@Test
	public void aRatingNeedsANoteIgnoringDoesNotAndAPlainUserIsRefused() throws Exception {
		final ListView[] tasks = new ListView[1];
		final EateryContentActivity screen = openTask(tasks);
		View review = reviewPopup();
		review.findViewById(R.id.level_2).performClick();
		// Level 2 without a note is refused on the client: the empty-message toast appears and no
		// inspect reaches the store.
		review.findViewById(R.id.submit_top).performClick();
		AppHost.settle(300);
		assertEquals(screen.getString(R.string.empty_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(post.has("inspect"));
		// Ignore needs no note and is stored as level 0.
		review.findViewById(R.id.inspect_ignore).performClick();
		assertTrue(Square.until(() -> screen.isFinishing() && post.has("inspect")));
		assertEquals(0, post.getJSONObject("inspect").getInt("level"));

		// Cleared so that it can be seen whether the call below adds one.
		post.remove("inspect");
		Square.signIn("10002");
		// The array slot stays null until the callback runs, so waiting for non-null also covers a
		// false result.
		final Boolean[] done = new Boolean[1];
		// Called directly as plain user 10002, with level 3 and a note.
		new AdminInspectTask(post.getString("id"), "3", "好", new AdminInspectTask.InspectCallback() {
			@Override
			public void postInspectResult(boolean msg) {
				done[0] = msg;
			}
		}).executeA(null, null);
		assertTrue(Square.until(() -> done[0] != null));
		// The callback gets false and the post gains no inspect.
		assertFalse(done[0]);
		assertFalse(post.has("inspect"));
	}
}
