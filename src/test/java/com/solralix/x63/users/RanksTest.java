/*
 * Robolectric tests of the rank screens. The friends rank opens from the own level row. It must
 * list fans by score with the own place and the points left to the next level, and it must not
 * keep a previous fan's image in a reused row. It must also survive a rebuild in the international
 * build with part of the level table removed. The coin rank opens from the money row, ranks by
 * xcoinSum and links to the pay fragment. The sign rank, launched with from=sign_list, orders by
 * streak days. rankList unwraps the pull-to-refresh list both rank screens use.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.fragments.PaySelectFragment;
import com.solralix.x63.server.Store;

/** The ranks a homepage opens: friends by score, spenders by coins; and the sign-in streak rank. */
@RunWith(RobolectricTestRunner.class)
public class RanksTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	static ListView rankList(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.friend_rank_list)).getRefreshableView();
	}

	@Test
	public void friendsRankFromTheOwnLevelShowsTheFansByScoreAndTheWayToTheNextLevel() throws Exception {
		// An empty headface gives 10004 no head image, which the row-reuse check below depends on.
		UsersHost.server.getStore().user("10004").put("headface", "");
		Activity home = UsersHost.homepage("10000", "10000");
		// the level table comes with the start
		assertTrue(UsersHost.waitFor(() -> com.solralix.x63.SolraLixDragonApp.levelScoreMap.size() > 0));
		final Activity rank = UsersHost.clickAndFollow(home.findViewById(R.id.user_level_layout));
		final ListView list = rankList(rank);
		// the header and the five fans of the star
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() >= 6));
		assertTrue(UsersHost.text(UsersHost.row(list, 1), R.id.user_name).endsWith("星际官方"));
		// Row 1 is the top fan, right after the header at position 0, shown with his score and the
		// localized score word.
		assertEquals("5000 " + rank.getString(R.string.score), UsersHost.text(UsersHost.row(list, 1), R.id.user_score));
		assertTrue(UsersHost.text(UsersHost.row(list, 5), R.id.user_name).endsWith("测试用户"));
		assertEquals("第5名", UsersHost.text(rank, R.id.friend_rank));
		// 120 points, level 3 from 150
		assertEquals("距离下一个等级还差30积分", UsersHost.text(rank, R.id.next_level_score));
		// a row reused for a fan without a head image shows the default picture, not the last fan's
		View first = UsersHost.row(list, 1);
		final ImageView face = (ImageView) first.findViewById(R.id.user_img);
		// Idling the main looper for 50 ms on each poll lets Picasso deliver its batched result;
		// the drawable's class name shows that the image came through Picasso.
		assertTrue(UsersHost.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));	// Picasso's batch
			return face.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
		}));
		Drawable loaded = face.getDrawable();
		// Binds position 4 into row 1's view, as the list does when it reuses a row; the drawable
		// loaded for row 1 must be replaced.
		list.getAdapter().getView(4, first, list);
		assertNotSame(loaded, face.getDrawable());
		// rebuilt after a rotation, in the international build before the level table has the next level
		SolraLixDragonApp.internationalVersion = true;
		SolraLixDragonApp.levelScoreMap.remove(3);
		final Activity again = AppHost.rebuilt(rank);
		// In this state, the rank text is the bare number 5 instead of the 第5名 wording.
		assertTrue(UsersHost.waitFor(() -> "5".equals(UsersHost.text(again, R.id.friend_rank))));
		assertTrue(rankList(again).getAdapter().getCount() >= 6);
	}

	@Test
	public void coinRankFromTheOwnMoneyRowRanksTheSpendersAndOffersRecharge() throws Exception {
		Store store = UsersHost.server.getStore();
		// Spenders hold 500, 300 and 100 coins, so the signed-in 10000 is third and 300 − 100 =
		// 200 short of second place, as friend_score shows.
		store.user("10002").put("xcoinSum", 500);
		store.user("10003").put("xcoinSum", 300);
		store.user("10000").put("xcoinSum", 100);
		Activity home = UsersHost.homepage("10000", "10000");
		final Activity rank = UsersHost.clickAndFollow(home.findViewById(R.id.user_money_layout));
		final ListView list = rankList(rank);
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() >= 4));
		// Names carry the rank and a dot as a prefix.
		assertEquals("1.小星星", UsersHost.text(UsersHost.row(list, 1), R.id.user_name));
		assertEquals("3.测试用户", UsersHost.text(UsersHost.row(list, 3), R.id.user_name));
		assertTrue(UsersHost.text(UsersHost.row(list, 1), R.id.user_score).contains("500"));
		assertEquals("3" + rank.getString(R.string.word_rank), UsersHost.text(rank, R.id.friend_rank));
		assertEquals("200" + rank.getString(R.string.app_rice), UsersHost.text(rank, R.id.friend_score));
		// The get-more button opens a hosting activity with the pay selection fragment.
		Activity pay = UsersHost.clickAndFollow(rank.findViewById(R.id.get_more_score));
		assertEquals(PaySelectFragment.class, pay.getIntent().getSerializableExtra("fragmentclass"));
	}

	@Test
	public void signRankListsTheLongestStreaksFirst() throws Exception {
		Store store = UsersHost.server.getStore();
		// Streaks are kept under signs.63.days: 10002 has 30 and 10004 has 12, so 10002 (小星星)
		// ranks first.
		store.user("10004").put("signs", new JSONObject().put("63", new JSONObject().put("days", 12)));
		store.user("10002").put("signs", new JSONObject().put("63", new JSONObject().put("days", 30)));
		UsersHost.signInOnSquare("10000");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListAcitvity.class);
		intent.putExtra("from", "sign_list");
		final Activity signs = AppHost.launch(UserListAcitvity.class, intent);
		assertEquals(signs.getString(R.string.signin_rank), UsersHost.text(signs, R.id.title));
		final ListView list = (ListView) signs.findViewById(R.id.user_list);
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() == 3)); // two users and the footer
		assertEquals("1、小星星", UsersHost.text(UsersHost.row(list, 0), R.id.nickname));
		// The streak count appears under the name.
		assertTrue(UsersHost.text(UsersHost.row(list, 0), R.id.underName).contains("30"));
		assertEquals("2、夜空", UsersHost.text(UsersHost.row(list, 1), R.id.nickname));
	}
}
