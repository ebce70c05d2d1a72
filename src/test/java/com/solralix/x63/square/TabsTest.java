/*
 * Checks each remaining square tab, picked by tagtype through Square.tab, against data seeded in a
 * local server that each test starts in setUp and stops in tearDown. The tests cover the music
 * list opening a post, the fans podium and the rest of the ranking, and votes opening a page only
 * while open. They also cover the web tab's URL and share intent, star trips grouped by day, a
 * photo PK vote and its ranking, a vote notice in the message centre, and the group tab's unread
 * badge fed by FanTuanService. Started activities and services are read from Robolectric's shadow
 * application, cleared first where the next intent must come from the tap just made.
 */
package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

import com.solralix.service.FanTuanService;
import com.solralix.widget.CustomItemView;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.GiftActivity;
import com.solralix.x63.MessageActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.StarTripContentActivity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.fragments.FansTopFragment;
import com.solralix.x63.fragments.MessageFragment;
import com.solralix.x63.fragments.NewBoardFragment;
import com.solralix.x63.fragments.PhotoPKFragment;
import com.solralix.x63.fragments.StarTripFragment;
import com.solralix.x63.fragments.VoteFragment;
import com.solralix.x63.fragments.WebViewFragment;

import me.maxwin.view.XListView;

/** The other tabs of the square: the music time axis, the fans ranking, the votes, web, star trips, photo PK. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void theMusicAxisShowsTheMusicPostsAndOpensOne() throws Exception {
		SquareActivity square = Square.open();
		final NewBoardFragment music = Square.tab(square, 4);
		final XListView list = (XListView) music.getView().findViewById(R.id.list);
		// Header rows are subtracted; at least three music posts must load.
		assertTrue(Square.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= 3));
		// The first row after the headers; the same position is given to getView and
		// performItemClick.
		int first = list.getHeaderViewsCount();
		CustomItemView item = (CustomItemView) list.getAdapter().getView(first, null, list);
		assertEquals("新歌《星光》", item.getTitleView().getText().toString());
		list.performItemClick(item, first, 0);
		final ContentActivity post = (ContentActivity) AppHost.follow(5000);
		// Square.find lays the window out before the title is read.
		assertTrue(Square.until(() -> "新歌《星光》".equals(((TextView) Square.find(post, R.id.news_title)).getText().toString())));
	}

	@Test
	public void theFansRankingPutsTheTopThreeOnThePodiumAndTheRestBelow() throws Exception {
		SquareActivity square = Square.open();
		final FansTopFragment fans = Square.tab(square, 14);
		final TextView first = (TextView) fans.getView().findViewById(R.id.first_name);
		assertTrue(Square.until(() -> first.getText().length() > 0));
		assertEquals("星际官方", first.getText().toString());
		assertEquals("追星少女", ((TextView) fans.getView().findViewById(R.id.second_name)).getText().toString());
		assertEquals("小星星", ((TextView) fans.getView().findViewById(R.id.third_name)).getText().toString());
		ListView list = (ListView) fans.getView().findViewById(R.id.fans_top_list);
		// Only the ranks below the podium are list rows: the count minus headers and footers is 2.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void anOpenVoteOpensItsPageAndAClosedOneDoesNot() throws Exception {
		SquareActivity square = Square.open();
		final VoteFragment votes = Square.tab(square, 11);
		final ListView list = (ListView) votes.getView().findViewById(R.id.vote_list);
		assertTrue(Square.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 3));
		// getView(1) takes the row after a single header, the first vote.
		View top = list.getAdapter().getView(1, null, list);
		assertEquals("年度最佳单曲", ((TextView) top.findViewById(R.id.vote_item_name)).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		list.performItemClick(top, 1, 0);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), page.getComponent().getClassName());
		// The open vote's page URL ends with the app id and the vote id.
		assertTrue(page.getStringExtra("url").endsWith("vote/63/1.html"));
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
		// Position 3 is the closed vote; a null next intent means nothing was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theWebTabOpensItsPageAsTheUserAndSharesWhatThePageAsks() throws Exception {
		SquareActivity square = Square.open();
		WebViewFragment web = Square.tab(square, 13);
		WebView page = (WebView) web.getView().findViewById(R.id.giftview);
		// The URL the fragment loaded must carry the signed-in uid.
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:8090/web/63/index.html"));
		assertTrue(url, url.contains("uid=" + SolraLixDragonApp.myuserid));
		// the page the web view shows: the star's name and newest posts
		String html = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(html, html.contains("<h3>星际</h3>") && html.contains("新专辑今日正式发行"));
		// Simulates the page navigating to a webshare link; the client takes the share title,
		// content, link and thumbnail from its query.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ixingji://webshare?title=%E6%96%B0%E6%AD%8C&content=%E5%BF%AB%E5%90%AC"
				+ "&share_url=http%3A%2F%2F127.0.0.1%3A8090%2Fweb%2F63%2Fsong.html&thumb_image_url=http%3A%2F%2F127.0.0.1%3A8090%2Fimages%2Fsplash.jpg");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Menu item 3 starts a chooser whose EXTRA_INTENT is the share carrying the values stored
		// from the link.
		web.onContextItemSelected(new RoboMenuItem(3));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The prefix, title, content and link are joined by newlines.
		assertEquals("新闻分享:新歌\n快听\nhttp://127.0.0.1:8090/web/63/song.html", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theStarTripsAreGroupedByDayAndOneOpensItsPage() throws Exception {
		SquareActivity square = Square.open();
		StarTripFragment trips = Square.tab(square, 7);
		final ExpandableListView list = (ExpandableListView) trips.getView().findViewById(R.id.star_trip_list);
		// The seeded trips fall on two days.
		assertTrue(Square.until(() -> list.getExpandableListAdapter().getGroupCount() == 2));
		// Child 0 of group 0, built fresh without a convert view.
		View first = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("【签售】北京签售会", ((TextView) first.findViewById(R.id.star_trips_title)).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		first.performClick();
		Intent trip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StarTripContentActivity.class.getName(), trip.getComponent().getClassName());
		// The row shows a bracketed tag before the title; the extra carries the bare title.
		assertEquals("北京签售会", ((StarPoint) trip.getSerializableExtra("slm")).getTitle());
	}

	@Test
	public void aPhotoPkVoteCountsOnceAndTheRankingPutsTheWinnerFirst() throws Exception {
		SquareActivity square = Square.open();
		Square.signIn("10000");
		PhotoPKFragment pk = Square.tab(square, 16);
		final ViewPager pager = (ViewPager) pk.getView().findViewById(R.id.pk_pager);
		// Waits for two pairs and for the pager to have a page to click.
		assertTrue(Square.until(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0));
		View pair = pager.getChildAt(0);
		// The page is laid out so that clicks reach its buttons.
		Square.layout(pair);
		pair.findViewById(R.id.pk_right).performClick();
		final TextView right = (TextView) pair.findViewById(R.id.pk_right_count);
		assertTrue(Square.until(() -> right.getVisibility() == View.VISIBLE));
		assertEquals("1", right.getText().toString());
		pair.findViewById(R.id.pk_left).performClick();
		AppHost.settle(300);
		// The left vote after the right one must not count: one vote per pair.
		assertEquals("0", ((TextView) pair.findViewById(R.id.pk_left_count)).getText().toString());

		pk.getView().findViewById(R.id.pk_rank).performClick();
		Activity ranking = AppHost.follow(5000);
		final ListView top = (ListView) Square.find(ranking, R.id.pic_top_view);
		assertTrue(Square.until(() -> top.getAdapter().getCount() > 0));
		View row = top.getAdapter().getView(0, null, top);
		// The winner, with the one vote cast, is first.
		assertEquals("1人", ((TextView) row.findViewById(R.id.fav_count)).getText().toString());
	}

	@Test
	public void aVoteNoticeOpensTheVoteWithItsCandidatesRanked() throws Exception {
		// The notice is added to the store before the app opens, so the message centre loads it
		// from the server.
		String vid = Square.server.getStore().find("votes", "name", "年度最佳单曲").getString("id");
		Square.server.getStore().list("notices").add(new JSONObject().put("id", "90001").put("to", "10000").put("from", "10001")
				.put("type", 11).put("content", "投票有新进展").put("time", System.currentTimeMillis()).put("vid", vid));
		Square.open();
		Square.signIn("10000");
		MessageActivity centre = AppHost.launch(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class));
		ListView notices = null;
		// notices stays null if no MessageFragment is attached.
		for (android.support.v4.app.Fragment f : centre.getSupportFragmentManager().getFragments()) {
			if (f instanceof MessageFragment) {
				notices = ((PullToRefreshListView) f.getView().findViewById(R.id.message_listview)).getRefreshableView();
			}
		}
		final ListView list = notices;
		// Waits for at least one notice row beyond headers and footers.
		assertTrue(Square.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		final android.app.Activity vote = AppHost.follow(5000);
		final ListView ranked = (ListView) vote.findViewById(R.id.vote_list);
		assertTrue(Square.until(() -> ranked.getAdapter().getCount() == 2));
		assertEquals("年度最佳单曲", ((TextView) vote.findViewById(R.id.vote_title)).getText().toString());
		// The candidate ranked first is shown at position 0.
		assertEquals("夜航", ((TextView) ranked.getAdapter().getView(0, null, ranked).findViewById(R.id.vote_item_name)).getText().toString());
	}

	@Test
	public void theGroupTabCarriesTheCountOfUnreadGroupMessages() throws Exception {
		SquareActivity square = Square.open();
		Square.signIn("10000");
		Square.tab(square, 20);
		// Selecting tagtype 20 starts this service.
		Intent poll = null;	// the service the group tab starts to poll for group news
		// Drains every started service and keeps the last FanTuanService intent.
		for (Intent i = null; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			poll = FanTuanService.class.getName().equals(i.getComponent().getClassName()) ? i : poll;
		}
		// Runs the service with that intent: create, then startCommand with flags 0 and start id
		// 1.
		ServiceController<FanTuanService> service = Robolectric.buildService(FanTuanService.class, poll).create().startCommand(0, 1);
		try {
			android.view.ViewGroup tabs = (android.view.ViewGroup) square.findViewById(R.id.square_tabs);
			// The badge sits on the last child of the tab strip.
			final TextView badge = ((com.solralix.widget.ListenerLayout) tabs.getChildAt(tabs.getChildCount() - 1)).getNewsText();
			assertTrue(Square.until(() -> badge.getVisibility() == View.VISIBLE));
			assertEquals("2", badge.getText().toString());
		} finally {
			// Destroyed in finally so the service does not outlive a failed check.
			service.destroy();
		}
	}
}
