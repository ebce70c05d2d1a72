/*
 * Tests the daily sign-in against a local server, reading scores and signs from the user records
 * in its store. On the board, a first tap on the header's sign button signs and adds score, and a
 * second tap opens the sign web page instead. Called twice directly, SignTask gets status 200 and
 * then 201, and no score is added the second time. The sign page signs every star user 10003
 * follows at once, after which the board shows that user as signed with no extra score.
 */
package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.SignActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.data.Sign;
import com.solralix.x63.fragments.BoardFragment;
import com.solralix.x63.http.task.SignTask;

/** The daily sign-in: from the board header (one star) and on the sign page (every followed star). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void signFromTheBoardHeaderAddsScoreThenOffersTheSignPage() throws Exception {
		SquareActivity square = Square.open();
		Square.signIn("10000");
		final BoardFragment board = Square.tab(square, 1);
		final TextView text = (TextView) board.getView().findViewById(R.id.sign_text);
		board.getView().findViewById(R.id.go_sign).performClick();
		// The board's text changes once the server's sign reply is shown.
		assertTrue(Square.until(() -> "已签到".equals(text.getText().toString())));
		assertEquals("1", ((TextView) board.getView().findViewById(R.id.sign_status)).getText().toString());
		JSONObject me = Square.server.getStore().user("10000");
		// The score after one sign; the later check proves the second tap leaves it unchanged.
		assertEquals(125, me.getInt("score"));

		// Clears earlier started activities, so the next started intent is the one from this tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		board.getView().findViewById(R.id.go_sign).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("url").contains("sign/index.html?appid=63&uid=10000"));
		// Fetches the page the app would load from the local server; readAllBytes needs Java 9 or
		// later.
		String page = new String(new java.net.URL(next.getStringExtra("url")).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("已连续签到1天") && page.contains("今日第1位签到"));
		assertEquals(125, me.getInt("score"));
	}

	@Test
	public void aSecondSignTheSameDayIsRefusedAndAddsNothing() throws Exception {
		Square.open();
		Square.signIn("10000");
		SolraLixDragonApp.user.setLoved(false);
		// One slot per call: 0 means no reply yet, and the callback writes the server's status
		// into it.
		final int[] status = new int[2];
		for (int i = 0; i < 2; i++) {
			// The callback needs an effectively final copy of i.
			final int n = i;
			new SignTask(SolraLixDragonApp.app, new SignTask.SignResult() {
				@Override
				public void signResult(Sign sign) {
					status[n] = sign.getSignStatus();
				}
			}).executeA(null, null);
			// Each call is awaited before the next one starts, so the second sign is sent only
			// after the first is recorded.
			assertTrue(Square.until(() -> status[n] != 0));
		}
		// 200 is the accepted sign and 201 the refused repeat on the same day.
		assertEquals(200, status[0]);
		assertEquals(201, status[1]);
		assertEquals(125, Square.server.getStore().user("10000").getInt("score"));
	}

	@Test
	public void theSignPageSignsEveryFollowedStarAtOnceAndTheBoardTakesItsSign() throws Exception {
		SquareActivity square = Square.open();
		Square.signIn("10003");
		final Activity page = AppHost.launch(SignActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignActivity.class));
		final TextView count = (TextView) page.findViewById(R.id.QianDao_uncounts);
		// User 10003 has two unsigned stars; after the tap none are left.
		assertTrue(Square.until(() -> "2".equals(count.getText().toString())));
		page.findViewById(R.id.QianDao_img).performClick();
		assertTrue(Square.until(() -> "0".equals(count.getText().toString())));
		JSONObject signs = Square.server.getStore().user("10003").getJSONObject("signs");
		// Signs are keyed by app id, here 63 and 32, each at one day.
		assertEquals(1, signs.getJSONObject("63").getInt("days"));
		assertEquals(1, signs.getJSONObject("32").getInt("days"));
		// The expected score, written as 1520 plus 10, for one tap on the sign page.
		assertEquals(1520 + 10, Square.server.getStore().user("10003").getInt("score"));

		// back on the board: its sign button takes the sign made there, adding no score
		final BoardFragment board = Square.tab(square, 1);
		final TextView text = (TextView) board.getView().findViewById(R.id.sign_text);
		// Pressing the board's button after the page has signed must show signed without changing
		// the score.
		board.getView().findViewById(R.id.go_sign).performClick();
		assertTrue(Square.until(() -> "已签到".equals(text.getText().toString())));
		assertEquals("1", ((TextView) board.getView().findViewById(R.id.sign_status)).getText().toString());
		assertEquals(1520 + 10, Square.server.getStore().user("10003").getInt("score"));
	}
}
