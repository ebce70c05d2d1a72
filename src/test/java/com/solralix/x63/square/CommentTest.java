/*
 * Exercises the comment section of the newest news post. setUp seeds two comments straight into
 * the store, one by 10002 with three upvotes and a later one by 10003 with none. The tests open
 * the post as a chosen user, tap comments to reach their popup menu, and check both the screen and
 * the store. The latest group lists the later comment first, so child 0 of group 1 is 10003's
 * comment and child 1 is 10002's, and several assertions rely on that order.
 */
package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.R;
import com.solralix.x63.emoji.MotionViewPagerAdapter;
import com.solralix.x63.entity.Sticker;

/** The comments of a post: hot and latest, upvote once, reply, delete one's own, report. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	/**
	 * The post the comments belong to; comment() keeps its commentCount in step with the seeded
	 * list.
	 */
	private JSONObject post;

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
		post = PostTest.newestNews();
		// Only these two comments exist at the start, so store indices 2 and 3 later hold the
		// comments the tests send.
		comment("10002", "第一条评论", 3);
		comment("10003", "第二条评论", 0);
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	private JSONObject comment(String uid, String text, int ups) throws Exception {
		// spid ties the comment to the post; ups starts empty while upCount holds the given
		// number, so seeded counts need no real voters.
		JSONObject c = new JSONObject().put("cid", String.valueOf(Square.server.getStore().newId())).put("spid", post.getString("id"))
				.put("uid", uid).put("content", text).put("ctype", 0).put("type", 2).put("time", System.currentTimeMillis())
				.put("upCount", ups).put("ups", new JSONArray());
		Square.server.getStore().list("comments").add(c);
		// Raised for each seeded comment so the post's count matches the list, giving 2 after
		// setUp; the delete test relies on this when it expects 1.
		post.put("commentCount", post.optInt("commentCount") + 1);
		return c;
	}

	/** Taps the comment of the group at index and returns the comment menu's view. */
	static LinearLayout tapComment(ContentActivity screen, int group, int index) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.comment_list);
		// Laid out first so the list can resolve positions and build rows.
		Square.layout(list);
		// Converts the group/child pair to the list's flat index and clicks a freshly built row at
		// that index.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, index));
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, 0);
		// The activity keeps the menu's view in its layout field, read after the click has filled
		// it.
		return screen.layout;
	}

	static ContentActivity open(String uid) throws Exception {
		final ContentActivity screen = PostTest.openFirstNews(uid);
		// Waits for both seeded comments in the latest group so later taps find their rows.
		assertTrue(Square.until(() -> PostTest.latest(screen).size() == 2));
		return screen;
	}

	@Test
	public void hotAndLatestCommentsAreShownAndACommentIsUpvotedOnce() throws Exception {
		final ContentActivity screen = open("10000");
		// Group 0, the hot group, holds only the upvoted comment, while the total counts both.
		assertEquals(1, screen.eCommentAdapter.getDatas().get(0).getComments().size());
		assertEquals(2, screen.getComments().getTotal());
		// Index 1 of the store list is 10003's comment, which is also child 0 of the latest group.
		final JSONObject second = Square.server.getStore().list("comments").get(1);

		tapComment(screen, 1, 0).findViewById(R.id.ding).performClick();
		// The first upvote raises upCount from 0 to 1; the second one, below, must leave it at 1.
		assertTrue(Square.until(() -> second.optInt("upCount") == 1));
		AppHost.settle(200);
		// Closes the popup from the first tap so the next tap shows the menu again.
		screen.popupWindow.dismiss();
		tapComment(screen, 1, 0).findViewById(R.id.ding).performClick();
		AppHost.settle(500);
		assertEquals(1, second.optInt("upCount"));
	}

	@Test
	public void aReplyNamesTheUserRepliedTo() throws Exception {
		final ContentActivity screen = open("10000");
		// Child 1 is 10002's comment, so the reply box is prefilled with that user's @name.
		tapComment(screen, 1, 1).findViewById(R.id.re_comment).performClick();
		EditText text = (EditText) screen.findViewById(R.id.comment_text);
		assertEquals("@小星星", text.getText().toString());
		text.append(" 说得对");
		screen.findViewById(R.id.send).performClick();
		assertTrue(Square.until(() -> Square.server.getStore().list("comments").size() == 3));
		JSONObject reply = Square.server.getStore().list("comments").get(2);
		// The reply is the store's third comment and carries the uid of the user replied to.
		assertEquals("10002", reply.getString("toUid"));
		assertEquals("@小星星 说得对", reply.getString("content"));
		// the first comment of the day earns score, the next none
		final JSONObject me = Square.server.getStore().user("10000");
		assertTrue(Square.until(() -> "评论成功，积分+2".equals(ShadowToast.getTextOfLatestToast())));
		// 122 is the user's seeded score plus the 2 that the toast announces.
		assertEquals(122, me.getInt("score"));
		text.setText("再说一句");
		screen.findViewById(R.id.send).performClick();
		assertTrue(Square.until(() -> Square.server.getStore().list("comments").size() == 4));
		AppHost.settle(300);
		// Only the first send's toast was shown in the whole test.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(122, me.getInt("score"));
	}

	@Test
	public void oneDeletesOnlyHisOwnCommentAndReportsOthers() throws Exception {
		final ContentActivity screen = open("10003");
		// As 10003, child 1 is another user's comment, so delete is hidden and only report
		// applies.
		LinearLayout menu = tapComment(screen, 1, 1);
		assertEquals(View.GONE, menu.findViewById(R.id.delete_comment).getVisibility());
		menu.findViewById(R.id.report_comment).performClick();
		AlertDialog reasons = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView choices = reasons.getListView();
		// Picks the second reason in the dialog's list by clicking position 1.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		assertTrue(Square.until(() -> Square.server.getStore().list("reports").size() == 1));
		assertEquals("10003", Square.server.getStore().list("reports").get(0).getString("uid"));

		// Child 0 is 10003's own comment, so delete is shown and, once confirmed, removes it.
		menu = tapComment(screen, 1, 0);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.delete_comment).getVisibility());
		menu.findViewById(R.id.delete_comment).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Square.until(() -> PostTest.latest(screen).size() == 1));
		assertEquals(1, Square.server.getStore().list("comments").size());
		// commentCount drops from 2 to 1 in the store, and the screen's total and latest group
		// follow it.
		assertEquals(1, post.getInt("commentCount"));
		assertEquals(1, screen.getComments().getTotal());
		assertFalse(ShadowToast.showedToast(screen.getString(R.string.del_fail)));
	}

	@Test
	public void aStickerOfAPackDownloadedFromTheInputPanelIsSentAsAComment() throws Exception {
		Sticker.stickers.clear();	// an earlier test's packs; the square's start loads this server's
		final ContentActivity screen = open("10000");
		// Starting the square is expected to load three packs from this server.
		assertTrue(Square.until(() -> Sticker.stickers.size() == 3));
		screen.findViewById(R.id.emoji_switcher).performClick();
		final ViewGroup packs = (ViewGroup) screen.findViewById(R.id.motion_chooser);
		// The chooser's view with id 1 is clicked to pick a pack before the download button is
		// used.
		packs.findViewById(1).performClick();
		screen.findViewById(R.id.download_sticker_btn).performClick();
		// The pack page started by the button is taken from AppHost.follow.
		final Activity pack = AppHost.follow(5000);
		assertTrue(Square.until(() -> pack.findViewById(R.id.download).isClickable()));	// once the pack page knows it is not on the phone
		pack.findViewById(R.id.download).performClick();
		// The button turning unclickable is taken as the end of the download.
		assertTrue(Square.until(() -> !pack.findViewById(R.id.download).isClickable()));
		pack.finish();

		// The panel is opened again and the same pack picked, now downloaded, so the pager should
		// switch to the motion adapter.
		screen.findViewById(R.id.emoji_switcher).performClick();
		assertTrue(Square.until(() -> screen.findViewById(R.id.input_container).getVisibility() == View.VISIBLE));
		packs.findViewById(1).performClick();
		final ViewPager pages = (ViewPager) screen.findViewById(R.id.emoji_pager);
		assertTrue(Square.until(() -> {
				// Laid out on each check so the pager creates its page views.
				Square.layout(pages);
				return pages.getAdapter() instanceof MotionViewPagerAdapter && pages.getChildCount() > 0;
		}));
		// instantiateItem returns page 0's fragment, and the grid is the first child of that
		// fragment's view.
		GridView grid = (GridView) ((ViewGroup) ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView()).getChildAt(0);
		Square.layout(grid);
		// Clicking grid item 1 sends that sticker as a comment without further input.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertTrue(Square.until(() -> Square.server.getStore().list("comments").size() == 3));
		JSONObject sent = Square.server.getStore().list("comments").get(2);
		// The sent comment's ctype is 11000 and its content equals item 1 of the pack whose aid is
		// 1, matching the tapped cell.
		assertEquals(11000, sent.getInt("ctype"));
		assertEquals(Square.server.getStore().find("stickers", "aid", "1").getJSONArray("items").getString(1), sent.getString("content"));
		assertEquals(3, PostTest.latest(screen).size());
	}
}
