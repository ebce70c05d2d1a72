/*
 * Robolectric tests of app start-up against the in-JVM FanServer, which setUp starts and tearDown
 * stops once pending background work is done. Each start goes through startFromLauncher:
 * QuitActivity, then SplashActivity, then whatever main screen the app opens, each launched by
 * AppHost.follow when the app asks. Checks compare what the screens show with the server's store
 * and the app's static state. The nested TestApp subclasses change only the pid, and @Config picks
 * one per test to reach the other builds' main screens.
 */
package com.solralix.x63;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.solralix.local.AppConfig;

import com.solralix.x63.http.Constants;
import com.solralix.x63.server.FanServer;
import com.solralix.x63.server.Placeholder;
import com.solralix.x63.utils.ResHandler;
import com.solralix.x63.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private FanServer server;

	@Before
	public void setUp() throws Exception {
		// AppHost.startServer returns the one running server, so the store the app writes to is
		// the one read here.
		server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/**
	 * Asserts the splash comes in between and returns the screen opened after it, or null if none
	 * opens within 10 s.
	 */
	private static Activity startFromLauncher() throws Exception {
		AppHost.launch(QuitActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuitActivity.class));
		Activity splash = AppHost.follow(5000);
		assertTrue(splash instanceof SplashActivity);
		return AppHost.follow(10000);
	}

	private static boolean hasFilledList(View view) {
		// A ListView counts as filled only when it holds more items than headers plus footers,
		// e.g. count 1 with one header is still empty; any other AbsListView needs one item.
		if (view instanceof AbsListView && ((AbsListView) view).getCount() > ((view instanceof ListView) ? ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount() : 0)) {
			return true;
		}
		// Searches depth-first, so a filled list in any page of the pager is enough.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasFilledList(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void launcherReachesTheSquareWithTheServersTabsAndPosts() throws Exception {
		final Activity square = startFromLauncher();
		assertTrue(square instanceof SquareActivity);
		final ViewPager pager = (ViewPager) square.findViewById(R.id.square_pager);
		assertTrue(AppHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getAdapter().getCount() > 0 && hasFilledList(pager);
			}
		}, 15000));
		// One pager page per tab in the server's store, and the first tab's name shown unchanged.
		assertEquals(server.getStore().list("tabs").size(), pager.getAdapter().getCount());
		assertEquals(server.getStore().list("tabs").get(0).getString("name"), SolraLixDragonApp.tabs.get(0).getShowName());
		assertTrue(SolraLixDragonApp.storePriceMap.size() > 0);
	}

	@Test
	public void theDeviceRegistersOnceAndKeepsItsAccount() throws Exception {
		startFromLauncher();
		String uid = SolraLixDragonApp.myuserid;
		JSONObject user = null;
		for (JSONObject u : server.getStore().list("users")) {
			if (uid.equals(u.getString("uid"))) {
				user = u;
			}
		}
		assertNotNull(user);
		assertEquals(user.getString("token"), SolraLixDragonApp.token);
		int users = server.getStore().list("users").size();
		// Clearing the id in memory forces the second start to recover it; it must come back as
		// the same uid without the server gaining a user.
		SolraLixDragonApp.myuserid = "";
		startFromLauncher();
		assertEquals(uid, SolraLixDragonApp.myuserid);
		assertEquals(users, server.getStore().list("users").size());
	}

	/** The splash picture the server names is kept at the first start and shown at the next. */
	@Test
	public void theNextStartShowsTheServersSplash() throws Exception {
		startFromLauncher();
		final File kept = new File(Utils.getResPath(), ResHandler.RNAME_SPLASH + "_" + Constants.PID);
		// The splash picture counts as kept once the file is as long as the server's placeholder
		// PNG.
		assertTrue(AppHost.waitUntil(() -> kept.length() == Placeholder.png().length, 10000));
		AppHost.launch(QuitActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuitActivity.class));
		final ImageView image = (ImageView) AppHost.follow(5000).findViewById(R.id.splash_image);
		assertTrue(AppHost.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable, 5000));
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());	// the server's 240x320, not the bundled 240x400
	}

	/** Back on the splash leaves the app: the main screen does not open after it. */
	@Test
	public void backOnTheSplashOpensNothing() throws Exception {
		AppHost.launch(QuitActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuitActivity.class));
		Activity splash = AppHost.follow(5000);
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both down and up are sent so the key reaches the splash's back handling as a full press.
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		// Null here means no activity was started within 5 s after back.
		assertNull(AppHost.follow(5000));
	}

	/** Back twice quits; the launcher, in the same process, opens the square again with a mine page of its own. */
	@Test
	public void aStartAfterQuittingShowsTheSquareAgain() throws Exception {
		Fragment mine = null;
		for (int i = 0; i < 2; i++) {
			final Activity square = startFromLauncher();
			// The first round requires a non-null page, since mine is null; the second requires a
			// different fragment, owned by the new square.
			Fragment page = ((FragmentActivity) square).getSupportFragmentManager().findFragmentById(R.id.square_mine_container);
			assertTrue(page != mine && page.getActivity() == square);
			mine = page;
			assertTrue(AppHost.waitUntil(() -> hasFilledList(square.findViewById(R.id.square_pager)), 15000));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));	// the mine page asks for the channels after 3 s
			assertTrue(AppHost.waitUntil(() -> square.findViewById(R.id.square_mine_clock).getVisibility() == View.VISIBLE, 10000));
			// Two back presses in a row make up the quit.
			square.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			square.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The quit must start an activity, which is already finishing when it is launched.
			assertTrue(AppHost.follow(1000).isFinishing());
			// Destroys every activity so the second round starts from nothing, within the same
			// process.
			AppHost.destroyAll();
		}
	}

	/**
	 * Each build differs from TestApp only by the pid it returns.
	 */
	public static class HubBuild extends TestApp {
		@Override
		protected String pid() {
			return "X133";
		}
	}

	public static class IndiaBuild extends TestApp {
		@Override
		protected String pid() {
			// The pid is "X" followed by the configured application id.
			return "X" + AppConfig.DEFAULT_INTERNATIONAL_APPID;
		}
	}

	public static class FootballBuild extends TestApp {
		@Override
		protected String pid() {
			return "X" + AppConfig.DEFAULT_FOOTBALL_STARS_APPID;
		}
	}

	@Test
	@Config(application = HubBuild.class)
	public void theHubBuildOpensTheHub() throws Exception {
		assertTrue(startFromLauncher() instanceof FTangMainActivity);
	}

	@Test
	@Config(application = IndiaBuild.class)
	public void theInternationalBuildOpensItsBoardOfStars() throws Exception {
		Activity board = startFromLauncher();
		assertTrue(board instanceof IndiaMainBoardActivity);
		// The Indian board is used as an InternationalMainBoardActivity and must list three apps.
		assertEquals(3, ((InternationalMainBoardActivity) board).apps.size());
	}

	@Test
	@Config(application = FootballBuild.class)
	public void theFootballBuildOpensItsBoard() throws Exception {
		Activity board = startFromLauncher();
		assertTrue(board instanceof FootballMainBoardActivity);
		assertEquals(3, ((InternationalMainBoardActivity) board).apps.size());
	}
}
