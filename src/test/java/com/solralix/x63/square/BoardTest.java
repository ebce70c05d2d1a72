/*
 * Drives the square's news board in Robolectric against a local server whose store the tests edit
 * directly. Posts are appended to the store's posts list, then the board is opened, pulled or
 * scrolled, and the rendered rows are read back by view id. setUp starts the server and writes it
 * to the shared Square.server field that every helper reads, so no helper may run before setUp;
 * tearDown stops the server after each test. The static list helper is also used by the admin
 * verify test.
 */
package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.fragments.BoardFragment;
import com.solralix.x63.server.Store;

/** The news board (tagtype 1): its posts, pull to refresh, the next page, the recommendation rows. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/**
	 * Returns the inner ListView of the board's pull-to-refresh widget; the board's view must
	 * already exist, so callers first wait for getView() to be non-null.
	 */
	static ListView list(Fragment board) {
		return ((PullToRefreshListView) board.getView().findViewById(R.id.timeline_listview)).getRefreshableView();
	}

	static JSONObject addPost(String title) throws Exception {
		// Each post gets a fresh store id and a spDate of now, so it is newer than everything
		// seeded and should come first after a refresh; its media arrays are present but empty.
		JSONObject p = new JSONObject().put("id", Square.server.getStore().newId()).put("appid", "63").put("tag", "新闻")
				.put("uid", "10002").put("title", title).put("content", "正文").put("spDate", System.currentTimeMillis())
				.put("photos", new JSONArray()).put("videos", new JSONArray()).put("musics", new JSONArray());
		// Written straight into the store's list, so the app sees it only on its next request to
		// the server.
		Square.server.getStore().list("posts").add(p);
		return p;
	}

	@Test
	public void newsBoardShowsPostsNewestFirstAndAPullBringsANewOne() throws Exception {
		SquareActivity square = Square.open();
		final BoardFragment board = Square.tab(square, 1);
		// ListView.getCount includes any header and footer rows, so the test waits for at least
		// five rows before reading titles.
		assertTrue(Square.until(() -> board.getView() != null && list(board).getCount() >= 5));
		List<String> titles = Square.texts(list(board), R.id.timeline_item_title);
		assertEquals("新专辑今日正式发行", titles.get(0));
		assertEquals("粉丝见面会回顾", titles.get(3));

		addPost("刚刚发布的新闻");
		// The new post exists only in the store; the pull makes the board fetch again, and it must
		// then sit at index 0 because its spDate is the latest.
		Square.pull(board.getView().findViewById(R.id.timeline_listview));
		assertTrue(Square.until(() -> Square.texts(list(board), R.id.timeline_item_title).contains("刚刚发布的新闻")));
		assertEquals("刚刚发布的新闻", Square.texts(list(board), R.id.timeline_item_title).get(0));
	}

	@Test
	public void aFanWhoDoesNotFollowTheStarIsInvitedAndFollowsFromTheRow() throws Exception {
		final JSONObject me = Square.server.getStore().user("10000");
		// Emptying the user's apps array makes him a non-follower, which the test expects to make
		// the board offer the follow row.
		me.put("apps", new JSONArray());
		SquareActivity square = Square.open();
		Square.signIn("10000");
		final BoardFragment board = Square.tab(square, 1);
		Square.pull(board.getView().findViewById(R.id.timeline_listview));
		assertTrue(Square.until(() -> Square.texts(list(board), R.id.recommend_action).contains("关注")));
		ListView list = list(board);
		// A new view is built for adapter position 2, where the recommendation row is expected,
		// and its action is clicked; the check after it reads the store's apps array and the rows
		// again.
		list.getAdapter().getView(2, null, list).findViewById(R.id.recommend_action).performClick();
		assertTrue(Square.until(() -> Store.contains(me.optJSONArray("apps"), "63") && !Square.texts(list(board), R.id.recommend_action).contains("关注")));
	}

	/** Shows the list's last rows and drags it on upwards, as a finger does at the end of a list. */
	static void scrollToEnd(ListView list) {
		// Laid out before and after setSelection so the list has children when the selection is
		// made and shows its last rows before any touch arrives.
		Square.layout(list);
		list.setSelection(list.getCount() - 1);
		Square.layout(list);
		long t = SystemClock.uptimeMillis();
		// The drag starts at y 600 and each of six moves lifts it 80 px, so 600 − 6 × 80 = 120,
		// which is where ACTION_UP lands one second after the down.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		for (int i = 1; i <= 6; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, 600 - i * 80, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 120, 0));
	}

	@Test
	public void theNextPageComesAfterTheLastPostWhenTheListReachesItsEnd() throws Exception {
		// Twenty fresh posts are newer than all seeded ones, so the first load is expected to hold
		// exactly these 20, with 快讯19 on top.
		for (int i = 0; i < 20; i++) {
			addPost("快讯" + i);
		}
		SquareActivity square = Square.open();
		final BoardFragment board = Square.tab(square, 1);
		assertTrue(Square.until(() -> board.getView() != null && Square.texts(list(board), R.id.timeline_item_title).size() == 20));
		assertEquals("快讯19", Square.texts(list(board), R.id.timeline_item_title).get(0));
		scrollToEnd(list(board));
		// The drag at the end loads the next page, which should append the four seeded news posts
		// at indices 20 to 23, after the added ones.
		assertTrue(Square.until(() -> Square.texts(list(board), R.id.timeline_item_title).size() == 24));
		List<String> titles = Square.texts(list(board), R.id.timeline_item_title);
		assertEquals("新专辑今日正式发行", titles.get(20));
		assertEquals("粉丝见面会回顾", titles.get(23));
	}
}
