/*
 * Covers the hall-master application form, the review of posts waiting in the queue, and
 * forbidding a user, each against the GroupHost server and its store. setUp signs in 10003 and
 * tearDown stops the host; tests switch users with GroupHost.signIn and then check both the screen
 * and the store. apply fills in and sends the form, application finds the stored application, and
 * pending prepares one waiting post and a reviewer. forbidOn opens a user's homepage and returns
 * its forbid label. Server-side rules are also checked by calling the JSON endpoints directly and
 * expecting status 403.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.solralix.x63.ApplyActivity;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.fragments.HomepageFragment;

/** Applying to be hall master (堂主) and an admin forbidding a user. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

	@Before
	public void setUp() throws Exception {
		GroupHost.start("10003");	// level 6
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	/**
	 * Fills in name and QQ and taps ok; the activity is returned so the caller can check the toast
	 * or whether it finished.
	 */
	static ApplyActivity apply(String name, String qq) {
		ApplyActivity apply = GroupHost.launch(ApplyActivity.class, new Intent());
		((EditText) apply.findViewById(R.id.name)).setText(name);
		((EditText) apply.findViewById(R.id.qq)).setText(qq);
		apply.findViewById(R.id.ok).performClick();
		return apply;
	}

	static JSONObject application() {
		// Applications are stored as feedbacks titled 申请堂主; this finds that entry, or null when
		// none was stored.
		return GroupHost.store().find("feedbacks", "title", "申请堂主");
	}

	@Test
	public void aFanOfLevelFiveAppliesToBeHallMaster() throws Exception {
		final ApplyActivity apply = apply("小美", "12345");
		// Sending is asynchronous, and the form closes once the server accepts it.
		GroupHost.until(() -> apply.isFinishing());
		assertEquals(apply.getString(R.string.apply_commplete), ShadowToast.getTextOfLatestToast());
		// The content packs name, QQ, an empty phone and the sender's uid into one bracketed
		// string.
		assertEquals("[名字:]小美[QQ:]12345[电话:][uid:]10003", application().getString("content"));
		// the masters now in office
		assertEquals(View.VISIBLE, apply.findViewById(R.id.master_show).getVisibility());
	}

	@Test
	public void aLowLevelOrAnIncompleteFormIsRefused() throws Exception {
		// An empty QQ is refused on the form before anything is sent.
		ApplyActivity apply = apply("小美", "");
		assertEquals(apply.getString(R.string.apply_nocompelet), ShadowToast.getTextOfLatestToast());
		GroupHost.signIn("10000");	// level 2
		apply = apply("测试", "555");
		assertEquals(apply.getString(R.string.apply_levelerr), ShadowToast.getTextOfLatestToast());
		// A short settle lets any late request land, so the null afterwards shows that neither
		// form was stored.
		com.solralix.x63.AppHost.settle(200);
		assertEquals(null, application());
	}

	/** A fan's post waiting for review (the only task), and 10001 given the review right (110). */
	static JSONObject pending() throws Exception {
		// Task marks are removed from every post so that the waiting post below is the only task.
		for (JSONObject p : GroupHost.store().list("posts")) {
			p.remove("task");
		}
		JSONObject post = GroupHost.store().find("posts", "uid", "10002");
		// Status 0 puts the post back into waiting.
		post.put("status", 0);
		// Right 110 is added to 10001's codes before 10001 signs in, so the sign-in sees the new
		// right.
		GroupHost.store().user("10001").getJSONArray("fcodes").put(110);
		GroupHost.signIn("10001");
		return post;
	}

	@Test
	public void aReviewerSeesTheTaskNoticesAndOpensThePost() throws Exception {
		JSONObject post = pending();
		// wich 2 opens the message centre on a tab; the task tab shows only for a reviewer.
		com.solralix.x63.MessageActivity centre = GroupHost.launch(com.solralix.x63.MessageActivity.class, new Intent().putExtra("wich", 2));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.task_tab_layout).getVisibility());
		com.solralix.x63.fragments.TaskFragment tab = null;
		// The task fragment is looked up among the centre's fragments rather than by id.
		for (android.support.v4.app.Fragment f : centre.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.solralix.x63.fragments.TaskFragment) {
				tab = (com.solralix.x63.fragments.TaskFragment) f;
			}
		}
		final android.widget.ListView list = ((com.solralix.widget.pulltorefresh.library.PullToRefreshListView) tab.getView()
				.findViewById(R.id.message_listview)).getRefreshableView();
		// The list wraps its adapter for the pull-to-refresh header and footer; the wrapped
		// adapter counts only real rows.
		final android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		GroupHost.until(() -> rows.getCount() == 1);
		View row = rows.getView(0, null, list);
		assertEquals(post.getString("title"), ((TextView) row.findViewById(R.id.content)).getText().toString());
		// Tapping the task opens the post page, with task_item set.
		row.performClick();
		Intent open = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.solralix.x63.EateryContentActivity", open.getComponent().getClassName());
		assertEquals(post.getString("id"), open.getStringExtra("spid"));
		assertTrue(open.getBooleanExtra("task_item", false));

		// rated in the review that pops up on the post, the waiting post passes
		GroupHost.launch(com.solralix.x63.EateryContentActivity.class, open);
		// The main looper is moved on 1100 ms so that the delayed review popup appears.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		View review = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Rating level 1 with a short remark and submitting turns the post's status to 10 in the
		// store.
		review.findViewById(R.id.level_1).performClick();
		((EditText) review.findViewById(R.id.inspect_content)).setText("好");
		review.findViewById(R.id.submit_top).performClick();
		GroupHost.until(() -> post.getInt("status") == 10);
	}

	@Test
	public void theReviewQueueListsThePostsWaiting() throws Exception {
		JSONObject post = pending();	// 10001 also holds right 101
		Bundle title = new Bundle();
		title.putBoolean("title", true);	// as the web page's review link opens it
		StubActivity queue = GroupHost.launch(StubActivity.class, new Intent().putExtra("bundle", title)
				.putExtra("fragmentclass", com.solralix.x63.fragments.VerifyFragment.class));
		final android.widget.ListView list = ((com.solralix.widget.pulltorefresh.library.PullToRefreshListView) queue
				.findViewById(R.id.timeline_listview)).getRefreshableView();
		// Real rows are the count minus headers and footers; exactly one means only the waiting
		// post is queued.
		GroupHost.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(post.getString("title"), ((TextView) row.findViewById(R.id.timeline_item_title)).getText().toString());
		GroupHost.signIn("10000");
		// Without the review right, 10000 gets 403 from the queue endpoint.
		assertEquals(403, GroupHost.get("sp/verifylist.json?appid=63&spid=0&size=30").getInt("status"));
	}

	static TextView forbidOn(String guid) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		// The homepage fragment is hosted in StubActivity, with the user's guid in the bundle.
		final StubActivity home = GroupHost.launch(StubActivity.class, new Intent().putExtra("bundle", bundle)
				.putExtra("fragmentclass", HomepageFragment.class));
		final TextView forbid = (TextView) home.findViewById(R.id.user_forbid_text);
		// Waits until the page has loaded the user, shown by its id label, before handing back the
		// forbid label.
		GroupHost.until(() -> ((TextView) home.findViewById(R.id.user_id)).getText().toString().equals(guid));
		return forbid;
	}

	@Test
	public void anAdminForbidsAUserForSevenDaysThenLiftsIt() throws Exception {
		GroupHost.signIn("10001");	// rcode 1999
		final TextView forbid = forbidOn("10002");
		assertEquals("点击禁言", forbid.getText().toString());
		forbid.performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// List item 1 is the 7-day choice.
		shadowOf(days.getListView()).performItemClick(1);	// 7天
		days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();	// 确定
		GroupHost.until(() -> forbid.getText().toString().equals("点击解除禁言"));
		JSONObject user = GroupHost.store().user("10002");
		assertTrue(user.getBoolean("disabled"));
		// The stored end time must be more than six and at most seven days from now, which allows
		// for the time the request took.
		long days7 = user.getLong("disabledUntil") - System.currentTimeMillis();
		assertTrue(days7 > 6 * 86400000L && days7 <= 7 * 86400000L);
		// A second tap on the same label lifts the forbid.
		forbid.performClick();
		GroupHost.until(() -> forbid.getText().toString().equals("点击禁言"));
		assertFalse(GroupHost.store().user("10002").getBoolean("disabled"));
	}

	@Test
	public void othersSeeNoForbidAndTheServerRefusesThem() throws Exception {
		// Still signed in as 10003 from setUp, this user finds the forbid row hidden.
		TextView forbid = forbidOn("10002");
		assertEquals(View.GONE, forbid.getRootView().findViewById(R.id.user_forbid_layout).getVisibility());
		// A direct call is refused and the user stays enabled; optBoolean reads false when the
		// record has no disabled field.
		assertEquals(403, GroupHost.get("user/forbid.json?guid=10002&days=3").getInt("status"));
		assertFalse(GroupHost.store().user("10002").optBoolean("disabled"));
	}
}
