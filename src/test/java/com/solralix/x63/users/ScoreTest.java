/*
 * Walks the profile score task from the homepage through the friends' rank and the earn-score hub
 * to the profile screen, editing nick and sign through the dialog helper. After each edit the seed
 * user's store record is checked. An over-long nick is refused before anything changes on the
 * server, a valid nick completes the task and adds its score, and the later sign edit adds nothing
 * more.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.solralix.x63.AppHost;
import com.solralix.x63.MoreScoreActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.StubActivity;
import com.solralix.x63.UserInfoActivity;

/** Earning score: from one's homepage to the friends' rank, the earn-score hub, the score tasks and the profile they ask for. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	static ListView scoreList(Activity a) {
		return (ListView) a.findViewById(R.id.score_list);
	}

	/** The dialog the nick or sign row opens, with the text typed in, then OK. */
	static void editInDialog(String text) {
		// Takes the latest dialog Robolectric recorded, so this must run right after the click
		// that opens the edit dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.userinfo_edit)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-looper work so the OK handler's effects, such as a toast or a request,
		// happen before the caller checks.
		UsersHost.idle();
	}

	@Test
	public void profileTaskFromTheRankEarnsItsScoreOnce() throws Exception {
		UsersHost.signInOnSquare("10000");
		final Activity home = HomepageTest.homepageOf("10000");
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(home, R.id.user_id).equals("10000")));
		final Activity rank = UsersHost.clickAndFollow(home.findViewById(R.id.user_level_layout));
		assertTrue(rank instanceof StubActivity);
		Activity more = UsersHost.clickAndFollow(rank.findViewById(R.id.get_more_score));
		assertTrue(more instanceof MoreScoreActivity);
		final Activity tasks = UsersHost.clickAndFollow(more.findViewById(R.id.user_guide_task));
		assertTrue(UsersHost.waitFor(() -> scoreList(tasks).getAdapter().getCount() == 6));
		// Lets the rows finish updating before their text is read below.
		AppHost.settle(300);
		// the profile task (180) is not earned yet: its row opens the profile screen
		android.view.View row = null;
		// Scans all six rows for the one mentioning the profile with +20; if none matches, row
		// stays null and clickAndFollow throws.
		for (int i = 0; i < 6; i++) {
			android.view.View view = UsersHost.row(scoreList(tasks), i);
			String text = UsersHost.text(view, R.id.score_text) + UsersHost.text(view, R.id.score_value);
			if (text.contains("资料") && text.contains("+20")) {
				row = view;
			}
		}
		final Activity info = UsersHost.clickAndFollow(row);
		assertTrue(info instanceof UserInfoActivity);
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(info, R.id.id).equals("10000")));

		// a nick over 8 characters is refused on the screen
		info.findViewById(R.id.nick).performClick();
		// Nine characters, one over the limit of eight.
		editInDialog("一二三四五六七八九");
		assertEquals(info.getString(R.string.nickname_index_outof_bounds), UsersHost.lastToast());
		JSONObject me = UsersHost.server.getStore().user("10000");
		// The stored nick keeps its seed value, so no update reached the server.
		assertEquals("测试用户", me.getString("nick"));

		info.findViewById(R.id.nick).performClick();
		editInDialog("新昵称");
		assertTrue(UsersHost.waitFor(() -> "新昵称".equals(me.optString("nick"))));
		// 150 is 120 + 10 + 20, with 20 from this task; the app's in-memory user must then reach
		// the same value.
		assertEquals(120 + 10 + 20, me.getInt("score"));
		assertTrue(UsersHost.waitFor(() -> SolraLixDragonApp.user.getScore() == 150));
		info.findViewById(R.id.sign).performClick();
		editInDialog("今天也要开心");
		assertTrue(UsersHost.waitFor(() -> "今天也要开心".equals(me.optString("sign"))));
		// Still 150 after the sign edit: the task's score was given once.
		assertEquals(150, me.getInt("score"));
	}
}
