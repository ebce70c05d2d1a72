package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solralix.widget.CustomItemView;
import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.GiftActivity;
import com.solralix.x63.R;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.fragments.FansTopFragment;
import com.solralix.x63.fragments.NewBoardFragment;
import com.solralix.x63.fragments.VoteFragment;

import me.maxwin.view.XListView;

/** The other tabs of the square: the music time axis, the fans ranking, the votes. */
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
		assertTrue(Square.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() >= 3;
			}
		}));
		int first = list.getHeaderViewsCount();
		CustomItemView item = (CustomItemView) list.getAdapter().getView(first, null, list);
		assertEquals("新歌《星光》", item.getTitleView().getText().toString());
		list.performItemClick(item, first, 0);
		final ContentActivity post = (ContentActivity) AppHost.follow(5000);
		assertTrue(Square.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "新歌《星光》".equals(((TextView) Square.find(post, R.id.news_title)).getText().toString());
			}
		}));
	}

	@Test
	public void theFansRankingPutsTheTopThreeOnThePodiumAndTheRestBelow() throws Exception {
		SquareActivity square = Square.open();
		final FansTopFragment fans = Square.tab(square, 14);
		final TextView first = (TextView) fans.getView().findViewById(R.id.first_name);
		assertTrue(Square.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return first.getText().length() > 0;
			}
		}));
		assertEquals("星际官方", first.getText().toString());
		assertEquals("追星少女", ((TextView) fans.getView().findViewById(R.id.second_name)).getText().toString());
		assertEquals("小星星", ((TextView) fans.getView().findViewById(R.id.third_name)).getText().toString());
		ListView list = (ListView) fans.getView().findViewById(R.id.fans_top_list);
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void anOpenVoteOpensItsPageAndAClosedOneDoesNot() throws Exception {
		SquareActivity square = Square.open();
		final VoteFragment votes = Square.tab(square, 11);
		final ListView list = (ListView) votes.getView().findViewById(R.id.vote_list);
		assertTrue(Square.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() == 3;
			}
		}));
		View top = list.getAdapter().getView(1, null, list);
		assertEquals("年度最佳单曲", ((TextView) top.findViewById(R.id.vote_item_name)).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		list.performItemClick(top, 1, 0);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("vote/63/1.html"));
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
