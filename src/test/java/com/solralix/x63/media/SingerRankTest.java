/*
 * Opens the square's seventh tab, checks the singer ranking it shows, and pulls the list down to
 * reload it after the server's data changes. The top three singers are read from fixed views in
 * the page and the rest from the list's body rows. openTab fills the page field that text reads,
 * so it must run first in each test.
 */
package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.snake.entity.SingModel;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.server.Store;

import me.maxwin.view.XListView;

/** The square's 米拉 tab (tagtype 21): the singers ranked by wins, a tap leads to MiLa, a pull reloads. */
@RunWith(RobolectricTestRunner.class)
public class SingerRankTest {

	private Store store;
	/**
	 * Set by openTab and read by text; it is null until then.
	 */
	private View page;

	@Before
	public void setUp() throws Exception {
		store = MediaHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** From the launcher to the square, then a tap on the 米拉 tab; the ranking arrived. */
	private XListView openTab() throws Exception {
		Activity square = MediaHost.startApp();
		((ViewGroup) square.findViewById(R.id.square_tabs)).getChildAt(6).performClick();
		page = square.findViewById(R.id.square_pager);
		// text may return null while the views are missing, so the comparison is made on the
		// literal.
		assertTrue(MediaHost.waitFor(() -> "星光少女".equals(text(R.id.first_nick))));
		return (XListView) page.findViewById(R.id.game_singer_list);
	}

	private static ListAdapter rows(XListView list) {
		// The list wraps its rows with header and footer views, so counts and items are taken from
		// the wrapped adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void theMiLaTabRanksSingersByWinsAndATapLeadsToTheDownloadPage() throws Exception {
		XListView list = openTab();
		assertEquals("512", text(R.id.first_followcount));
		assertEquals("麦霸一号", text(R.id.second_nick));
		assertEquals("阿星", text(R.id.third_nick));
		// Two singers below the top three, with the song 童话 in the second body row.
		assertEquals(2, rows(list).getCount());
		assertEquals("童话", ((SingModel) rows(list).getItem(1)).getName());

		page.findViewById(R.id.first_image).performClick();
		// The tap opens no screen of the app; it sends a view intent for the download page's URL.
		Intent open = shadowOf(SolraLixDragonApp.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://m.app-download.example/m.html?apple=0", open.getDataString());
	}

	@Test
	public void aPullDownTheTopOfTheRankShowsTheServersNewStandings() throws Exception {
		XListView list = openTab();
		// a singer wins more songs on the server meanwhile
		store.find("sings", "name", "童话").put("winCount", 600);
		pull(list, 100);
		// After the reload 清风 leads with 600 and 星光少女 drops to second, so the whole ranking was
		// fetched again.
		assertTrue(MediaHost.waitFor(() -> "清风".equals(text(R.id.first_nick))));
		assertEquals("600", text(R.id.first_followcount));
		assertEquals("星光少女", text(R.id.second_nick));
		assertEquals(2, rows(list).getCount());
		assertEquals("后来", ((SingModel) rows(list).getItem(1)).getName());
		// Pulling the list started no screen.
		assertEquals(null, shadowOf(SolraLixDragonApp.app).getNextStartedActivity());
	}

	/** A finger put on the list and drawn down by the distance given, then lifted. */
	private static void pull(View list, int dp) {
		// Converts dp into pixels.
		float d = list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 16 ms apart, each 3 * dp * density / 10 px further; for 100 dp at density
			// 1 that is 30 px a step, 300 px in all.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 20 + i * 3 * dp * d / 10, 0));
		}
		// The lift lands at the last move's end point, 3 * dp * density px below the start.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 20 + 3 * dp * d, 0));
	}

	private String text(int id) {
		TextView v = (TextView) page.findViewById(id);
		return v == null ? null : v.getText().toString();
	}
}
