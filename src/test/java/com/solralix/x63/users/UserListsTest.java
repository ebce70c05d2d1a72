/*
 * Robolectric tests of the user list screens, reached from a homepage or launched with a "from"
 * extra. The visits helper adds 25 visits by new users, and visitorList opens the visitor page
 * from the homepage's visitor row and waits for its first 20 rows. scrollToEnd fakes the user
 * reaching the list's end, which is how the visitor page asks for more. The tests check that a
 * non-VIP visitor gets only the first page while the owner pages through all his visitors. They
 * also cover the friend picker's nickname filter, nearby users by distance once positions exist,
 * and gift sender ranks for all gifts and for one type.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.server.Store;

/** User lists: a homepage's fans and follows, its visitors (paged for the owner or a VIP only), the friend picker, nearby users, the gift senders. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/**
	 * Position is counted the way the adapter counts, headers included.
	 */
	static String nick(ListView list, int position) {
		return UsersHost.text(UsersHost.row(list, position), R.id.nickname);
	}

	@Test
	public void aHomepagesFansAndFollowsOpenTheirLists() throws Exception {
		// 10000 is signed in and views 10001's homepage.
		Activity home = UsersHost.homepage("10000", "10001");
		final Activity fans = UsersHost.clickAndFollow(home.findViewById(R.id.user_home_fanscount));
		assertTrue(fans instanceof UserListAcitvity);
		assertEquals(fans.getString(R.string.follow_ta), UsersHost.text(fans, R.id.title));
		final ListView list = (ListView) fans.findViewById(R.id.user_list);
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() == 4)); // three fans and the footer
		assertEquals("小星星", nick(list, 0));
		assertEquals("夜空", nick(list, 2));
		// the official account follows nobody
		final Activity follows = UsersHost.clickAndFollow(home.findViewById(R.id.user_home_followscount));
		assertEquals(follows.getString(R.string.ta_follow), UsersHost.text(follows, R.id.title));
		// An empty list shows the empty message in its footer tip instead of rows.
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(follows, R.id.comment_footer_tip).equals(follows.getString(R.string.user_list_empty))));
	}

	/** 25 more visits of uid's homepage, by new users. */
	static void visits(String uid) throws Exception {
		Store store = UsersHost.server.getStore();
		// Visitor ids run from 30000 to 30024, each visit 1 ms later than the last; they are added
		// as users too, so the rows can show nicknames.
		for (int i = 0; i < 25; i++) {
			String vid = String.valueOf(30000 + i);
			store.list("users").add(new JSONObject().put("uid", vid).put("nick", "访客" + i).put("follows", new JSONArray()));
			store.list("visits").add(new JSONObject().put("uid", uid).put("vid", vid).put("time", 1440000000000L + i));
		}
	}

	/** The visitors page that the homepage's visitor row opens. */
	static ListView visitorList(Activity home) throws Exception {
		Activity page = UsersHost.clickAndFollow(home.findViewById(R.id.recent_visitor_layout));
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.visitor_list)).getRefreshableView();
		// The first page fills at least 20 rows, headers and footers included.
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() >= 20));
		return list;
	}

	/** The user scrolls to the end of the list and lets go. */
	static void scrollToEnd(ListView list) throws Exception {
		// The list needs a size before its scroll listener can find the visible range; a height of
		// 100000 pixels makes every loaded row visible, so the end counts as reached.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
		// The listener is a private field of AbsListView and is read by reflection; calling it
		// with SCROLL_STATE_IDLE imitates the user letting go at the end.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The settle gives any next-page request time to return.
		AppHost.settle(500);
	}

	@Test
	public void anotherUsersVisitorsStopAtTheFirstPageForANonVip() throws Exception {
		visits("10003");
		Activity home = UsersHost.homepage("10000", "10003");
		ListView list = visitorList(home);
		Activity page = (Activity) list.getContext();
		// A visitor without VIP sees the VIP prompt.
		assertEquals(View.VISIBLE, page.findViewById(R.id.vip_layout).getVisibility());
		// 28 visits with this one: the total shows, the list stays at one page
		assertEquals(page.getString(R.string.all_view_symbol) + "28", UsersHost.text(page, R.id.total_viewcount));
		// Position getHeaderViewsCount() is the first data row, and 10000's visit, just recorded,
		// is the newest; the 28 visits are the 25 added, 2 seeded and this one.
		assertEquals("测试用户", UsersHost.text(UsersHost.row(list, list.getHeaderViewsCount()), R.id.nickname)); // newest first
		scrollToEnd(list);
		// Only data rows are counted: header and footer views are subtracted from the adapter
		// count.
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void theOwnerPagesOnThroughAllHisVisitors() throws Exception {
		visits("10003");
		Activity home = UsersHost.homepage("10003", "10003");
		final ListView list = visitorList(home);
		// The owner gets no VIP prompt.
		assertEquals(View.GONE, ((Activity) list.getContext()).findViewById(R.id.vip_layout).getVisibility());
		scrollToEnd(list);
		// 27 rows are the 25 added visitors and the 2 seeded ones; the owner viewing his own page
		// adds no row.
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 27));

		// rebuilt by the system from its saved state, the page lists his visitors again
		Activity page = (Activity) list.getContext();
		// The rebuilt visitor page must load its first page again.
		Activity rebuilt = AppHost.rebuilt(page);
		final ListView again = ((PullToRefreshListView) rebuilt.findViewById(R.id.visitor_list)).getRefreshableView();
		assertTrue(UsersHost.waitFor(() -> again.getAdapter().getCount() >= 20));
	}

	/** The friends a sticker pack can be given to: whom the user follows, filtered by nickname. */
	@Test
	public void theFriendPickerListsTheFollowsAndFiltersByNickname() throws Exception {
		UsersHost.signInOnSquare("10003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListAcitvity.class);
		intent.putExtra("from", "select_friend");
		final Activity picker = AppHost.launch(UserListAcitvity.class, intent);
		final ListView list = (ListView) picker.findViewById(R.id.user_list);
		// 10003 follows two users, with the official account first.
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals("星际官方", nick(list, 0));
		((android.widget.EditText) picker.findViewById(R.id.search_edit)).setText("小");
		// The filter runs on the search click and leaves only the follow whose nickname contains
		// 小.
		picker.findViewById(R.id.search_btn).performClick();
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() == 1));
		assertEquals("小星星", nick(list, 0));
	}

	/** Nearby users: none before the user's position is reported; then the others who reported one, nearest first. */
	@Test
	public void nearbyUsersComeNearestFirstOnceThePositionIsReported() throws Exception {
		UsersHost.signInOnSquare("10000");
		Store store = UsersHost.server.getStore();
		// Locations are stored as comma-separated text, with latitude and longitude first.
		store.user("10002").put("location", "39.99,116.31,0.0");
		store.user("10003").put("location", "31.23,121.47,0.0");
		store.user("10004").put("location", "39.91,116.39,0.0");
		final Activity none = AppHost.launch(UserListAcitvity.class, new Intent(RuntimeEnvironment.getApplication(), UserListAcitvity.class).putExtra("from", "location"));
		// While 10000 has no location of his own, the nearby list is empty even though others have
		// one.
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(none, R.id.comment_footer_tip).equals(none.getString(R.string.user_list_empty))));

		// the start reports where the device is (its network position)
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// At 39.90,116.40, 10004 is about 0.01 degrees off on each axis, 10002 about 0.09, and
		// 10003 far away, so the order is 夜空, 小星星, 追星少女.
		here.setLatitude(39.90);
		here.setLongitude(116.40);
		ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// The shadow LocationManager gets an enabled network provider with this as its last known
		// location, for sendLocation to report.
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		SolraLixDragonApp.sendLocation(RuntimeEnvironment.getApplication());
		// Polling the store shows that the report arrived before the list is opened again.
		assertTrue(UsersHost.waitFor(() -> store.user("10000").has("location")));
		Activity near = AppHost.launch(UserListAcitvity.class, new Intent(RuntimeEnvironment.getApplication(), UserListAcitvity.class).putExtra("from", "location"));
		final ListView list = (ListView) near.findViewById(R.id.user_list);
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() == 4)); // three users and the footer
		assertEquals("夜空", nick(list, 0));
		assertEquals("小星星", nick(list, 1));
		assertEquals("追星少女", nick(list, 2));
	}

	@Test
	public void giftSendersRankBySupportAllGiftsOrOneKind() throws Exception {
		UsersHost.signInOnSquare("10000");
		// xptype 0 asks for all gifts and 602 for one kind: all gifts give 3 rows with a top
		// support of 7, type 602 gives 2 rows with 5, and the last row has 1 in both cases.
		for (int xptype : new int[] { 0, 602 }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListAcitvity.class);
			intent.putExtra("from", "gift_sender_tops");
			intent.putExtra("sid", "6301");
			intent.putExtra("xptype", xptype);
			final Activity senders = AppHost.launch(UserListAcitvity.class, intent);
			assertEquals(senders.getString(R.string.sender_rank), UsersHost.text(senders, R.id.title));
			// This screen's list is the vistor_list view, not user_list.
			final ListView list = (ListView) senders.findViewById(R.id.vistor_list);
			final int count = xptype == 0 ? 3 : 2;
			assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() == count));
			assertEquals("1、追星少女", nick(list, 0));
			String support = senders.getString(R.string.support_word) + ":";
			assertEquals(support + (xptype == 0 ? 7 : 5), UsersHost.text(UsersHost.row(list, 0), R.id.underName));
			assertEquals(support + 1, UsersHost.text(UsersHost.row(list, count - 1), R.id.underName));
		}
	}
}
