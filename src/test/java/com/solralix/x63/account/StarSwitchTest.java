/*
 * Checks how a fan moves to another star's square from the football board, the India board and the
 * hub build's list, against a local FanServer. Each switch is judged by the process-wide
 * Constants.PID and AppConfig's last app id. It is also judged by the user's apps array in the
 * server store and by the switch record kept in AppDB. startedSquare takes the next started
 * SquareActivity intent, and showsStar launches that intent and waits for the star's name and fans
 * count. Tests change these statics, so tearDown sets PID and the app ids back to 63 before
 * stopping the server.
 */
package com.solralix.x63.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.solralix.local.AppConfig;
import com.solralix.widget.pulltorefresh.library.PullToRefreshSwipeListView;
import com.solralix.x63.AppHost;
import com.solralix.x63.FootballMainBoardActivity;
import com.solralix.x63.FTangMainActivity;
import com.solralix.x63.IndiaMainBoardActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.StartTest;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.http.Constants;
import com.solralix.x63.server.FanServer;
import com.solralix.x63.server.Store;

/** Switching to another star from the star boards: the server records it, the star's square opens. */
@RunWith(RobolectricTestRunner.class)
public class StarSwitchTest {

	/**
	 * Local server; its store holds the users with their apps arrays and the list of apps that a
	 * switch can go to.
	 */
	private FanServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		AccountHost.freshUser();
	}

	@After
	public void tearDown() throws Exception {
		// PID and AppConfig's ids are static and a switch rewrites them, so they are reset to keep
		// the next test starting on star 63.
		Constants.PID = "63";
		AppConfig.setAppId("63");
		AppConfig.setLastIds("63", "");
		AppHost.stopServer();
	}

	@Test
	public void aRegisteredFanSwitchesOnTheServerOnceThenDirectly() throws Exception {
		// Only a registered fan's switch goes through the server, as the anonymous test shows.
		registered();
		Activity board = AppHost.launch(FootballMainBoardActivity.class, new Intent(RuntimeEnvironment.getApplication(), FootballMainBoardActivity.class));
		GridView grid = (GridView) board.findViewById(R.id.gridview);
		// The football board offers three stars; position 1 is app 32.
		assertEquals(3, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).performClick();
		showsStar(startedSquare(), "星辰", 8602);
		assertEquals("32", Constants.PID);
		assertEquals("32", AppConfig.getLastAppId());
		JSONObject me = server.getStore().user(SolraLixDragonApp.myuserid);
		// The server has added 32 to the user's apps, and the app has stored a local switch record
		// for this user and app.
		assertTrue(Store.contains(me.getJSONArray("apps"), "32"));
		assertTrue(AppDB.getInstance().findSwitchRecord("32", SolraLixDragonApp.myuserid));

		// to the first star and back: the switch recorded before opens at once and tells the server in the background
		grid.getAdapter().getView(0, null, grid).performClick();
		// Position 0 goes back to star 63.
		showsStar(startedSquare(), "星际", 12806);
		assertEquals("63", Constants.PID);
		// The server's list is emptied, so 32 reappearing can only come from the repeat switch's
		// background call.
		me.put("apps", new JSONArray());
		grid.getAdapter().getView(1, null, grid).performClick();
		// PID changes at once, before any server answer, because the switch record is found
		// locally.
		assertEquals("32", Constants.PID);
		assertTrue(AccountHost.waitFor(() -> Store.contains(me.getJSONArray("apps"), "32")));
	}

	/** A star the server no longer has: the switch is refused with a notice and nothing changes. */
	@Test
	public void aSwitchTheServerRefusesLeavesTheStarAsItWas() throws Exception {
		registered();
		// App 151 is removed from the store, so the server no longer knows that star.
		server.getStore().list("apps").remove(server.getStore().app("151"));
		Activity board = AppHost.launch(IndiaMainBoardActivity.class, new Intent(RuntimeEnvironment.getApplication(), IndiaMainBoardActivity.class));
		ListView list = (ListView) board.findViewById(R.id.star_list);
		// Row 2 of the India board's list is star 151.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// The refusal arrives asynchronously, so the test waits for any toast before checking its
		// text.
		assertTrue(AccountHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(board.getString(R.string.get_appdate_error), ShadowToast.getTextOfLatestToast());
		// After the refusal, PID stays 63, no square is started and no switch record is written.
		assertEquals("63", Constants.PID);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(AppDB.getInstance().findSwitchRecord("151", SolraLixDragonApp.myuserid));
	}

	/** A fan who has not signed in switches locally; the server is not asked. */
	@Test
	public void anAnonymousFanSwitchesWithoutTheServer() throws Exception {
		Activity board = AppHost.launch(IndiaMainBoardActivity.class, new Intent(RuntimeEnvironment.getApplication(), IndiaMainBoardActivity.class));
		ListView list = (ListView) board.findViewById(R.id.star_list);
		// Row 1 is star 32; for a fan who is not registered, PID changes at once.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("32", Constants.PID);
		startedSquare();
		// A short settle gives any stray server call time to land before the store is checked.
		AppHost.settle(300);
		// The server's record must not list 32, because the switch happened only on the device.
		assertFalse(Store.contains(server.getStore().user(SolraLixDragonApp.myuserid).optJSONArray("apps"), "32"));
	}

	/** The hub build: a star the fan follows opens its square for result 1001, through the server's switch, and back. */
	@Test
	@Config(application = StartTest.HubBuild.class)
	public void theHubOpensAFollowedStarsSquare() throws Exception {
		registered();
		// The fan already follows 32 on the server before the hub loads.
		server.getStore().user(SolraLixDragonApp.myuserid).getJSONArray("apps").put("32");
		Activity hub = AppHost.launch(FTangMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), FTangMainActivity.class));
		// The hub build runs as app 133 until a star is chosen.
		assertEquals("133", Constants.PID);
		ListView list = ((PullToRefreshSwipeListView) hub.findViewById(R.id.star_ftang_expandablelistview)).getRefreshableView();
		// The list fills after a load; more than two rows means the followed star is in.
		assertTrue(AccountHost.waitFor(() -> list.getAdapter().getCount() > 2));
		// Row 1 is the first followed star, here 32.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("星辰", ((TextView) row.findViewById(R.id.ftang_mygroup_title)).getText().toString());
		list.performItemClick(row, 1, 1);
		// The started intent is launched for real to check the square it opens.
		Activity square = AppHost.launch(SquareActivity.class, startedSquare());
		assertEquals("32", Constants.PID);
		// The hub started the square for a result, with request code 1001.
		assertEquals(1001, shadowOf(hub).getNextStartedActivityForResult().requestCode);
		// the square's select-star button goes back to the hub
		square.findViewById(R.id.select_star).performClick();
		// The select-star button finishes the square, handing control back to the hub below it.
		assertTrue(square.isFinishing());
	}

	/** The hub build: a suggested star followed from its row's menu joins the followed stars, named and pictured, one fan more. */
	@Test
	@Config(application = StartTest.HubBuild.class)
	public void theHubFollowsASuggestedStar() throws Exception {
		registered();
		Activity hub = AppHost.launch(FTangMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), FTangMainActivity.class));
		ListView list = ((PullToRefreshSwipeListView) hub.findViewById(R.id.star_ftang_expandablelistview)).getRefreshableView();
		assertTrue(AccountHost.waitFor(() -> list.getAdapter().getCount() > 4)); // header, suggested title, three stars
		// Row 2 is the first suggested star, 63, right after the header and the suggested title.
		View star = list.getAdapter().getView(2, null, list);
		assertEquals("星际", ((TextView) star.findViewById(R.id.ftang_hotgroup_title)).getText().toString());
		// The fans label is 粉丝: followed by a number; stripping the prefix gives the count before
		// following.
		long fans = Long.parseLong(((TextView) star.findViewById(R.id.ftang_hotgroup_fans)).getText().toString().replace("粉丝:", ""));
		((ViewGroup) ((ViewGroup) star).getChildAt(1)).getChildAt(0).performClick(); // the row's menu: follow
		JSONObject me = server.getStore().user(SolraLixDragonApp.myuserid);
		// Following adds 63 to the user's apps on the server, and the list then reloads with 63 as
		// the first followed row.
		assertTrue(AccountHost.waitFor(() -> Store.contains(me.getJSONArray("apps"), "63")));
		assertTrue(AccountHost.waitFor(() -> "星际".equals(((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.ftang_mygroup_title)).getText().toString())));
		// the star's square counts the new fan once
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The square must show exactly one fan more than the suggested row did.
		showsStar(startedSquare(), "星际", fans + 1);
	}

	/**
	 * Marks the fan registered both on the server record and on the in-memory user, since the
	 * switch paths check it.
	 */
	private void registered() throws Exception {
		server.getStore().user(SolraLixDragonApp.myuserid).put("hasregist", 1);
		SolraLixDragonApp.user.setHasRegist(1);
	}

	/** The square opened shows the chosen star's name and fans count. */
	private static void showsStar(Intent started, String name, long fans) throws Exception {
		Activity square = AppHost.launch(SquareActivity.class, started);
		// The fans label is looked up inside the wait because the square may build it late; the
		// null check comes first so the wait keeps polling instead of throwing.
		assertTrue(AccountHost.waitFor(() -> name.equals(((TextView) square.findViewById(R.id.square_title)).getText().toString())
				&& square.findViewById(R.id.fans_num) != null && ("粉丝:" + fans).equals(((TextView) square.findViewById(R.id.fans_num)).getText().toString())));
	}

	private static Intent startedSquare() throws Exception {
		final Intent[] next = new Intent[1];
		// Each poll takes one intent off Robolectric's started-activity queue; the assignment
		// inside the lambda keeps the one found.
		assertTrue(AccountHost.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		// Fails unless the first activity started is the square.
		assertEquals(SquareActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}
}
