/*
 * Tests private letters as user 10000. openLetters launches MessageActivity on its letters tab
 * ("wich" extra 1), finds the PrivateLetterFragment and waits for conversation rows. adapter
 * unwraps the PrivateLetterAdapter, and letter finds a stored letter by its content. The tests
 * cover conversation order with a chat to one partner, deleting a conversation, and a new letter
 * delivered by running PrivateLetterService by hand. The chat screen is read through
 * GroupChatTest's adapter and text helpers.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.ChatActivity;
import com.solralix.x63.MessageActivity;
import com.solralix.x63.R;
import com.solralix.x63.adapter.PrivateLetterAdapter;
import com.solralix.x63.fragments.PrivateLetterFragment;

@RunWith(RobolectricTestRunner.class)
public class LetterTest {

	@Before
	public void setUp() throws Exception {
		GroupHost.start("10000");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	/** The letters tab of the message centre, once its list came. */
	static ListView openLetters() throws Exception {
		MessageActivity centre = GroupHost.launch(MessageActivity.class, new Intent().putExtra("wich", 1));
		PrivateLetterFragment tab = null;
		// If several PrivateLetterFragment instances are listed, the last one wins. If none is
		// listed, tab stays null and the next line throws NullPointerException.
		for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
			if (f instanceof PrivateLetterFragment) {
				tab = (PrivateLetterFragment) f;
			}
		}
		final ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.listview)).getRefreshableView();
		GroupHost.until(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	static PrivateLetterAdapter adapter(ListView list) {
		android.widget.ListAdapter a = list.getAdapter();
		return (PrivateLetterAdapter) (a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	static JSONObject letter(String text) {
		for (JSONObject l : GroupHost.store().list("letters")) {
			if (l.optString("content").equals(text)) {
				return l;
			}
		}
		return null;
	}

	@Test
	public void listsConversationsNewestFirstAndChatsWithOne() throws Exception {
		ListView list = openLetters();
		PrivateLetterAdapter rows = adapter(list);
		assertEquals(2, rows.getCount());
		// Newest first: the conversation with 10003 comes before the one with 10002.
		assertEquals("10003", rows.getLetters().get(0).getInfo().getId());
		assertEquals("10002", rows.getLetters().get(1).getInfo().getId());

		// Row 1 opens the chat with 10002, which holds two letters. The second letter must have
		// getMe() equal to 1.
		rows.getView(1, null, list).performClick();
		final ChatActivity chat = (ChatActivity) com.solralix.x63.AppHost.follow(5000);
		GroupHost.until(() -> GroupChatTest.adapter(chat).getCount() == 2);
		assertEquals("小星星", ((TextView) chat.findViewById(R.id.content_title)).getText().toString());
		assertEquals("你好，一起去演唱会吗？", GroupChatTest.text(GroupChatTest.adapter(chat).getLetters().get(0)));
		assertEquals(1, GroupChatTest.adapter(chat).getLetters().get(1).getLetters().get(0).getMe());

		((EditText) chat.findViewById(R.id.comment_text)).setText("周六见");
		chat.findViewById(R.id.send).performClick();
		// The send is complete once the letter is stored and its row at index 2 reaches send state
		// 0, and the letter must be addressed to 10002.
		GroupHost.until(() -> letter("周六见") != null && GroupChatTest.adapter(chat).getLetters().get(2).getSendState() == 0);
		assertEquals("10002", letter("周六见").getString("to"));
		// the list moves that partner to the top
		GroupHost.until(() -> "10002".equals(rows.getLetters().get(0).getInfo().getId()));
	}

	@Test
	public void deletingAConversationRemovesItsRowAndItsLetters() throws Exception {
		final ListView list = openLetters();
		View row = null;
		// Runs up to 50 rounds of 100 ms for the first row to be laid out. getChildAt counts
		// header children, so the header count is the index of the first conversation. If the row
		// is still missing, row stays null and the long click throws.
		for (int tries = 0; row == null && tries < 50; tries++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			row = list.getChildAt(list.getHeaderViewsCount());
		}
		row.performLongClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Item 0 of the dialog deletes the conversation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
		GroupHost.until(() -> adapter(list).getCount() == 1);
		assertEquals("10002", adapter(list).getLetters().get(0).getInfo().getId());
		// The letter stays in the store but is hidden for 10000, and the server's recent list now
		// reports one conversation in total.
		assertTrue(letter("新专辑听了吗").getJSONArray("hidden").toString().contains("10000"));
		assertEquals(1, GroupHost.get("letter/recents.json?start=0&size=30").getJSONObject("attachment").getInt("total"));
	}

	@Test
	public void aNewLetterArrivesThroughThePoll() throws Exception {
		final ListView list = openLetters();
		GroupHost.signIn("10004");
		// 10004, who has no conversation with 10000 yet, sends a letter through the API. The
		// session is switched back before the poll.
		GroupHost.get("letter/send.json?touid=10000&ctype=0&content=" + java.net.URLEncoder.encode("初次见面", "UTF-8"));
		GroupHost.signIn("10000");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// As with the group chat's poll, the recorded service start is run by hand, and the static
		// running flag is reset in finally.
		org.robolectric.Robolectric.buildService(com.solralix.service.PrivateLetterService.class, started).create().startCommand(0, 1);
		try {
			GroupHost.until(() -> adapter(list).getCount() == 3);
		} finally {
			com.solralix.service.PrivateLetterService.running = false;
		}
		// The new partner is listed first and gets an entry in the fragment's static letterMap.
		assertEquals("10004", adapter(list).getLetters().get(0).getInfo().getId());
		assertNotNull(PrivateLetterFragment.letterMap.get("10004"));
	}
}
