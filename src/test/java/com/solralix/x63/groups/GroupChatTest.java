/*
 * Robolectric tests of the group chat screen, run against the local server from GroupHost and
 * signed in as seeded user 10000 unless a test switches users. Each test opens TuanChatActivity
 * for group 2001 through open, which returns only after the history has loaded. The test then
 * drives the views and checks both the adapter's rows and the store's "fmessages" records. The
 * helpers adapter, text, stored and longPress are reused by the other group and letter tests.
 * setUp and tearDown pair GroupHost.start with GroupHost.stop, so each test starts the server and
 * stops it again.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.solralix.service.FanTuanService;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.TuanChatActivity;
import com.solralix.x63.adapter.ChatAdapter;
import com.solralix.x63.entity.UserLetters;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	@Before
	public void setUp() throws Exception {
		// When no user id is set yet, start first waits for the app's anonymous registration and
		// then signs in as 10000.
		GroupHost.start("10000");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	/**
	 * Builds the group object from the server's search reply and passes it in the "ftuan" extra,
	 * as the app receives it. The method fails with "timed out" if no row arrives within
	 * GroupHost.until's 10 seconds.
	 */
	static TuanChatActivity open(String ftid) throws Exception {
		final TuanChatActivity chat = GroupHost.launch(TuanChatActivity.class, new Intent().putExtra("ftuan", GroupHost.ftuan(ftid)));
		GroupHost.until(() -> adapter(chat).getCount() > 0);
		return chat;
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once header views exist, so the
	 * wrapped ChatAdapter is taken out first. A direct cast of the wrapper would throw
	 * ClassCastException.
	 */
	static ChatAdapter adapter(Activity chat) {
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_list)).getRefreshableView();
		ListAdapter a = list.getAdapter();
		return (ChatAdapter) (a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/**
	 * Reads only the first letter of a row. On a row whose letter list is empty, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	static String text(UserLetters ul) {
		return ul.getLetters().get(0).getContent();
	}

	/**
	 * Scans the stored messages for an exact content match and returns the first one. It returns
	 * null when there is none, which lets tests prove that a message was removed or never sent.
	 */
	static JSONObject stored(String text) {
		for (JSONObject m : GroupHost.store().list("fmessages")) {
			if (m.optString("content").equals(text)) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void readsTheHistoryOldestFirstAndSendsText() throws Exception {
		// The two seeded history rows must appear oldest first, and the title comes from the
		// group's name.
		final TuanChatActivity chat = open("2001");
		List<UserLetters> shown = adapter(chat).getLetters();
		assertEquals(2, shown.size());
		assertEquals("大家好，我是小星星", text(shown.get(0)));
		assertEquals("欢迎欢迎！", text(shown.get(1)));
		assertEquals("星际后援会", ((TextView) chat.findViewById(R.id.content_title)).getText().toString());

		((EditText) chat.findViewById(R.id.comment_text)).setText("今晚一起看直播");
		chat.findViewById(R.id.send).performClick();
		// Sending is asynchronous. The wait covers both the server storing the text and the new
		// row at index 2 (after the two history rows) reaching send state 0.
		GroupHost.until(() -> stored("今晚一起看直播") != null && adapter(chat).getLetters().get(2).getSendState() == 0);
		JSONObject m = stored("今晚一起看直播");
		assertEquals("10000", m.getString("uid"));
		// The row's letter id must equal the id the server assigned to the stored message.
		assertEquals(m.getInt("id"), adapter(chat).getLetters().get(2).getLetters().get(0).getId());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		TuanChatActivity chat = open("2001");
		int before = GroupHost.store().list("fmessages").size();
		// Nothing was typed, so the click is refused on the screen. The store's count and the two
		// adapter rows stay unchanged.
		chat.findViewById(R.id.send).performClick();
		// A fixed settle replaces until here, because there is no change to wait for.
		AppHost.settle(300);
		assertEquals(chat.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		assertEquals(before, GroupHost.store().list("fmessages").size());
		assertEquals(2, adapter(chat).getCount());
	}

	@Test
	public void anotherMembersMessageArrivesThroughThePoll() throws Exception {
		final TuanChatActivity chat = open("2001");
		// Member 10002 posts straight through the send API, and the session is then switched back
		// so the poll runs as 10000.
		GroupHost.signIn("10002");
		GroupHost.get("ftuan/send.json?ftid=2001&ctype=0&content=" + java.net.URLEncoder.encode("我也来了", "UTF-8"));
		GroupHost.signIn("10000");
		// Robolectric records started services without running them. The test therefore takes the
		// FanTuanService start intent that opening the chat issued and runs create and
		// startCommand itself.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FanTuanService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(FanTuanService.class, started).create().startCommand(0, 1);
		try {
			GroupHost.until(() -> adapter(chat).getCount() == 3);
		} finally {
			// The static running flag is cleared in finally, so it does not carry over into the
			// next test even when the wait times out.
			FanTuanService.running = false;
		}
		assertEquals("我也来了", text(adapter(chat).getLetters().get(2)));
	}

	@Test
	public void ownerDeletesAMessageThroughTheContextMenu() throws Exception {
		final TuanChatActivity chat = open("2001");
		longPress(chat, 0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		assertEquals(2, items.getAdapter().getCount());	// 删除, 复制
		shadowOf(items).performItemClick(0);
		// Item 0 deletes. The adapter dropping to one row is the signal that the delete finished,
		// and stored then returning null confirms that the server removed the message.
		GroupHost.until(() -> adapter(chat).getCount() == 1);
		assertEquals(null, stored("大家好，我是小星星"));
		assertEquals("欢迎欢迎！", text(adapter(chat).getLetters().get(0)));
	}

	@Test
	public void aMemberCanCopyButNotDelete() throws Exception {
		// Signing in as 10002 before opening means the menu offers only copy, at position 0.
		GroupHost.signIn("10002");
		TuanChatActivity chat = open("2001");
		longPress(chat, 0);
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(1, items.getAdapter().getCount());
		shadowOf(items).performItemClick(0);
		android.content.ClipboardManager cm = (android.content.ClipboardManager) chat.getSystemService(Activity.CLIPBOARD_SERVICE);
		assertEquals("大家好，我是小星星", cm.getText().toString());
		// The message is still stored, so the copy action deleted nothing.
		assertTrue(stored("大家好，我是小星星") != null);
	}

	/** Long-presses the words of row position on the screen, as a user opens a bubble's menu. */
	static void longPress(Activity chat, int position) throws Exception {
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.chat_list)).getRefreshableView();
		android.view.View row = null;
		// Runs up to 50 rounds of 100 ms on the main looper, 5 seconds of simulated time, for the
		// list to lay out. Each round checks every visible child.
		for (int tries = 0; row == null && tries < 50; tries++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			for (int i = 0; i < list.getChildCount(); i++) {
				// getPositionForView counts header views, so they are subtracted to get the
				// adapter index. For example, with one header, row 0 sits at list position 1.
				if (list.getPositionForView(list.getChildAt(i)) - list.getHeaderViewsCount() == position) {
					row = list.getChildAt(i);
				}
			}
		}
		// The failure message lists the positions that were laid out, the header count, the height
		// and the item count.
		if (row == null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.getChildCount(); i++) sb.append(list.getPositionForView(list.getChildAt(i))).append(' ');
			throw new AssertionError("rows " + sb + " headers " + list.getHeaderViewsCount() + " h=" + list.getHeight() + " count=" + list.getCount());
		}
		// A bubble shows either another user's words or the user's own. my_words is used whenever
		// opposite_words is not visible.
		android.view.View words = row.findViewById(R.id.opposite_words);
		if (words.getVisibility() != android.view.View.VISIBLE) {
			words = row.findViewById(R.id.my_words);
		}
		words.performLongClick();
		// Idling runs whatever the long click posted before the caller reads the latest dialog.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
