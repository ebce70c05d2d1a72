/*
 * Drives the earn-score screens through Robolectric against the local server that UsersHost starts
 * before each test and AppHost stops after. One test marks a partner app as installed, reaches the
 * hub through the homepage and the friends' rank, and checks the score credited on the server, the
 * partner list rows, the market link and a later offer-wall credit. The other checks the daily
 * task list before sign-in and again after a post dated today. The static rank field carries the
 * rank page from hub to a second visit in the same test, so hub must run before that reuse.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solralix.x63.AppHost;
import com.solralix.x63.FindModule;
import com.solralix.x63.MoreScoreActivity;
import com.solralix.x63.PublishNewsActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.StubActivity;
import com.solralix.x63.fragments.DailyTaskFragment;
import com.solralix.x63.http.task.OfferWallAddTask;
import com.solralix.x63.server.Store;

/** The earn-score hub: partner apps that give score once installed, and today's tasks. */
@RunWith(RobolectricTestRunner.class)
public class EarnScoreTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
		// Clears the static scoreApps collection so partner apps collected by an earlier test in
		// the same JVM cannot leak into this test's list or credit.
		FindModule.scoreApps.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Stops the server started in setUp, so the next test's UsersHost.start begins with a
		// fresh store.
		AppHost.stopServer();
	}

	/**
	 * Set by each hub call and read later in the first test to reopen the hub without signing in
	 * again; it is never reset between tests.
	 */
	static Activity rank;

	/** The hub as the friends' rank of one's own homepage opens it. */
	static Activity hub(String uid) throws Exception {
		Activity home = UsersHost.homepage(uid, uid);
		// Kept in the static field so the test can come back to the hub from this same rank page.
		rank = UsersHost.clickAndFollow(home.findViewById(R.id.user_level_layout));
		Activity more = UsersHost.clickAndFollow(rank.findViewById(R.id.get_more_score));
		assertTrue(more instanceof MoreScoreActivity);
		return more;
	}

	/** A star app of the partners on this device, with its pid meta-data as the builds carry it. */
	static void install(String packageName, String pid) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.metaData = new Bundle();
		// The pid is stored with an X prefix, so pid 32 is kept as X32, while the test later looks
		// for the bare 32 in the user's installed list.
		info.applicationInfo.metaData.putString("pid", "X" + pid);
		// Registers the package with Robolectric's shadow package manager, so the app's package
		// queries report it as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void anInstalledPartnerAppEarnsItsScoreOnceAndShowsAsGot() throws Exception {
		install("com.solralix.x32", "32");
		Activity more = hub("10000");
		final JSONObject me = UsersHost.server.getStore().user("10000");
		// Polls because the credit arrives asynchronously; each poll re-reads the same store
		// object, so it sees the server's update once it lands.
		assertTrue(UsersHost.waitFor(() -> Store.contains(me.optJSONArray("installed"), "32")));
		// 120 is the seed user's starting score and 50 the partner's award, so the expected total
		// is 170.
		assertEquals(120 + 50, me.getInt("score"));

		final Activity apps = UsersHost.clickAndFollow(more.findViewById(R.id.getfree_score_btn));
		final ListView list = (ListView) apps.findViewById(R.id.app_list);
		// Three partner rows are expected: row 0 is the installed partner, row 1 one that is not
		// installed.
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() == 3));
		String points = apps.getString(R.string.score);
		assertEquals(apps.getString(R.string.had_got) + 50 + points, UsersHost.text(UsersHost.row(list, 0), R.id.download_app));
		View mila = UsersHost.row(list, 1).findViewById(R.id.download_app);
		assertEquals(apps.getString(R.string.download_get) + 200 + points, ((android.widget.TextView) mila).getText().toString());
		// Clicking the label of an app that is not installed starts a market intent for its
		// package instead of crediting score.
		mila.performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.solralix.snake", market.getDataString());
		// an offer wall's score adds to the market score
		final int[] wall = new int[1];
		// Posts an offer-wall credit of 30 directly; the callback writes the reported score into a
		// one-element array because a lambda can only write through an effectively final holder.
		new OfferWallAddTask(30, 1, "wall", score -> wall[0] = score).executeA(null, null);
		assertTrue(UsersHost.waitFor(() -> wall[0] == 30));

		// the hub again: the partner's score counts as earned, and is not given twice
		final Activity again = UsersHost.clickAndFollow(rank.findViewById(R.id.get_more_score));
		// 80 is the 50 from the partner plus the 30 from the offer wall.
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(again, R.id.has_get_score).equals("已经免费获取80积分")));
		// Leaves time for any second partner credit to arrive, so the check below would catch a
		// duplicate 50.
		AppHost.settle(300);
		// 120 + 50 + 30 = 200 shows the partner's 50 counted once.
		assertEquals(120 + 50 + 30, me.getInt("score"));
	}

	@Test
	public void dailyTasksShowWhatWasDoneTodayAndOpenTheRest() throws Exception {
		// before the day's square: the login is still to do
		AppHost.waitUntil(() -> SolraLixDragonApp.myuserid.length() > 0, 10000);
		SolraLixDragonApp.myuserid = "10000";
		SolraLixDragonApp.token = "test";
		// Opens the daily task fragment directly in StubActivity, which takes the fragment class
		// and its arguments bundle as extras.
		Activity today = AppHost.launch(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", new Bundle()).putExtra("fragmentclass", DailyTaskFragment.class));
		final ListView before = (ListView) today.findViewById(R.id.task_list);
		assertTrue(UsersHost.waitFor(() -> before.getAdapter().getCount() == 4));
		// Before sign-in, row 0 still shows its reward of +5 instead of a done mark.
		assertEquals("\n+5分", UsersHost.text(UsersHost.row(before, 0), R.id.score_value));
		Store store = UsersHost.server.getStore();
		// A post by the user with the current time as spDate, which the list then shows as today's
		// news task done.
		store.list("posts").add(new JSONObject().put("id", store.newId()).put("uid", "10000").put("appid", "63").put("tag", "新闻")
				.put("title", "今天的新闻").put("spDate", System.currentTimeMillis()));
		// hub signs the user in, after which the login row shows as done.
		Activity more = hub("10000");
		final Activity daily = UsersHost.clickAndFollow(more.findViewById(R.id.daily_task));
		final ListView list = (ListView) daily.findViewById(R.id.task_list);
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() == 4));
		assertEquals("登录", UsersHost.text(UsersHost.row(list, 0), R.id.score_text));
		assertTrue(UsersHost.text(UsersHost.row(list, 0), R.id.score_value).startsWith("已完成"));
		assertEquals("发布新闻", UsersHost.text(UsersHost.row(list, 1), R.id.score_text));
		assertTrue(UsersHost.text(UsersHost.row(list, 1), R.id.score_value).startsWith("已完成"));
		assertEquals("发布语音", UsersHost.text(UsersHost.row(list, 2), R.id.score_text));
		assertEquals("\n+10分", UsersHost.text(UsersHost.row(list, 2), R.id.score_value));
		// Clicking the open voice row starts PublishNewsActivity rather than crediting score.
		UsersHost.row(list, 2).performClick();
		Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PublishNewsActivity.class.getName(), publish.getComponent().getClassName());
	}
}
