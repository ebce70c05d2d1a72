/*
 * Tests the notices that the author of a post, 10001, receives. Before each test, 10000 comments
 * "好听" on 10001's post through comment/add.json, and then 10001 signs in. open launches the
 * message centre on its notice list and waits for rows to appear; row draws the first row through
 * the adapter. The tests cover reading and answering the notice, refusing an empty reply, and the
 * notice disappearing when the comment or the post is deleted, which showsNoNotice checks through
 * the empty-list view.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.MessageActivity;
import com.solralix.x63.R;
import com.solralix.x63.entity.StarPoint;

/** The notices of a post's author (10001): a fan's comment shows, is read, and is answered; they go with the comment or the post. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReplyTest {

	/**
	 * The store record of 10001's post; its id ties together the comment, the screen that opens
	 * and the reply.
	 */
	JSONObject post;

	@Before
	public void setUp() throws Exception {
		GroupHost.start("10000");
		post = GroupHost.store().find("posts", "uid", "10001");
		// Sent while still signed in as 10000, so the comment and its notice come from 10000. The
		// Chinese text is URL-encoded as UTF-8, and pids is left empty.
		GroupHost.get("comment/add.json?type=2&ctype=0&content=" + java.net.URLEncoder.encode("好听", "UTF-8") + "&pids=&id=" + post.getString("id"));
		GroupHost.signIn("10001");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	/** The message centre with its notice list loaded. */
	private ListView open() throws Exception {
		MessageActivity centre = GroupHost.launch(MessageActivity.class, new Intent().putExtra("wich", 0));
		final ListView list = (ListView) ((com.solralix.widget.pulltorefresh.library.PullToRefreshListView) centre
				.findViewById(R.id.message_listview)).getRefreshableView();
		// The list loads asynchronously, so open returns only once the adapter holds at least one
		// row.
		GroupHost.until(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** The first row of the notice list as the adapter draws it. */
	private View row(ListView list) {
		// Passing a null convertView makes the adapter build a fresh row on each call, so each
		// call reflects the current state of the notice (for example its colour after being read).
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void aCommentNoticeIsReadOpensThePostAndIsAnswered() throws Exception {
		ListView list = open();
		View row = row(list);
		TextView content = (TextView) row.findViewById(R.id.content);
		assertEquals("好听", content.getText().toString());
		// The colour of unread text; once the notice is read the test expects opaque black,
		// 0xff000000.
		assertEquals(0xffeb4b3f, content.getCurrentTextColor());	// unread
		row.performClick();
		// Robolectric records the activity start instead of running it; the intent must name
		// ContentActivity and carry the commented post as a StarPoint under "slm".
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(post.getString("id"), ((StarPoint) opened.getSerializableExtra("slm")).getId());
		final JSONObject notice = GroupHost.store().find("notices", "to", "10001");
		// Opening the post must also mark the stored notice read, which the test sees as
		// readStatus reaching 10.
		GroupHost.until(() -> notice.getInt("readStatus") == 10);
		GroupHost.until(() -> ((TextView) row(list).findViewById(R.id.content)).getCurrentTextColor() == 0xff000000);

		// tick the row, write the answer, send
		View page = ((MessageActivity) list.getContext()).findViewById(R.id.container_fragment);
		// Ticking the row's checkbox is what reveals the reply bar (comment_layout) in the page.
		row(list).findViewById(R.id.checkbox).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.comment_layout).getVisibility());
		((TextView) page.findViewById(R.id.comment_text)).setText("谢谢");
		page.findViewById(R.id.send).performClick();
		// The reply is written asynchronously, so the test waits for it in the store before
		// reading it.
		GroupHost.until(() -> GroupHost.store().find("comments", "content", "谢谢") != null);
		JSONObject reply = GroupHost.store().find("comments", "content", "谢谢");
		assertEquals(post.getString("id"), reply.getString("spid"));
		// The reply is addressed to 10000, the fan whose comment is being answered; the post's
		// comment count then goes from 1 to 2.
		assertEquals("10000", reply.getString("toUid"));
		assertEquals(2, post.getInt("commentCount"));
		JSONObject back = GroupHost.store().find("notices", "to", "10000");
		// The reply raises a notice of type 11 for 10000 that carries the reply's cid.
		assertEquals(reply.getString("cid"), back.getString("cid"));
		assertEquals(11, back.getInt("type"));
	}

	@Test
	public void anEmptyReplyIsNotSent() throws Exception {
		ListView list = open();
		View page = ((MessageActivity) list.getContext()).findViewById(R.id.container_fragment);
		row(list).findViewById(R.id.checkbox).performClick();
		page.findViewById(R.id.send).performClick();
		// Gives the click time to post its toast before the latest toast is read.
		AppHost.settle(300);
		assertEquals(list.getContext().getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		// Nothing reached the server: the count stays at the fan's one comment, and 10000 has no
		// notice.
		assertEquals(1, post.getInt("commentCount"));
		assertNull(GroupHost.store().find("notices", "to", "10000"));
	}

	/** Once the fan deletes his comment (as its menu does), its notice goes too: the author's centre shows none. */
	@Test
	public void aDeletedCommentTakesItsNoticeAlong() throws Exception {
		GroupHost.signIn("10000");
		// Deleting takes the commenter's session, so the test switches to 10000 for the delete and
		// back to 10001 before checking.
		GroupHost.get("comment/del.json?cid=" + GroupHost.store().find("comments", "content", "好听").getString("cid"));
		GroupHost.signIn("10001");
		showsNoNotice();
	}

	/** Once the author deletes his post from its menu, the notices about its comments go too: the centre shows none. */
	@Test
	public void aDeletedPostTakesItsCommentsNoticesAlong() throws Exception {
		row(open()).performClick();
		// The started intent is launched by hand, because Robolectric only records it.
		final ContentActivity screen = GroupHost.launch(ContentActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		screen.findViewById(R.id.more).performClick();
		// The delete item lives in the latest popup window, which the more button has just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.del).performClick();
		// The screen finishes once the post is deleted; only after that is the centre checked.
		GroupHost.until(() -> screen.isFinishing());
		showsNoNotice();
	}

	/** The message centre opens on its notices and shows that there are none. */
	private void showsNoNotice() throws Exception {
		MessageActivity centre = GroupHost.launch(MessageActivity.class, new Intent().putExtra("wich", 0));
		View empty = null;
		// Looks for the MessageFragment among the fragments of the support manager to reach its
		// empty-list view.
		for (android.support.v4.app.Fragment f : centre.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.solralix.x63.fragments.MessageFragment) {
				empty = f.getView().findViewById(R.id.null_message);
			}
		}
		// The result is copied into a final variable so that the lambda below can capture it.
		final View none = empty;
		GroupHost.until(() -> none.getVisibility() == View.VISIBLE);
	}
}
