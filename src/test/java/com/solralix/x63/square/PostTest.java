package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.R;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.fragments.BoardFragment;

/** A post opened from the news board: the post, its comments, commenting, up and down. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** Signs in as uid, then taps the first post of the news board and returns its screen. */
	static ContentActivity openFirstNews(String uid) throws Exception {
		SquareActivity square = Square.open();
		Square.signIn(uid);
		final BoardFragment board = Square.tab(square, 1);
		assertTrue(Square.until(() -> BoardTest.list(board).getCount() >= 5));
		ListView list = BoardTest.list(board);
		list.getAdapter().getView(1, null, list).performClick();
		final ContentActivity post = (ContentActivity) AppHost.follow(5000);
		assertTrue(Square.until(() -> ((TextView) Square.find(post, R.id.news_title)).getText().length() > 0));
		// the first page of comments is in before a comment is sent, as a user sees it (arriving later, it
		// would replace the list the new comment's row was put in)
		assertTrue(Square.until(() -> post.mTask.getStatus() == android.os.AsyncTask.Status.FINISHED));
		return post;
	}

	static JSONObject newestNews() {
		JSONObject newest = null;
		for (JSONObject p : Square.server.getStore().list("posts")) {
			if ("新闻".equals(p.optString("tag")) && "63".equals(p.optString("appid"))
					&& (newest == null || p.optLong("id") > newest.optLong("id"))) {
				newest = p;
			}
		}
		return newest;
	}

	static List<?> latest(ContentActivity post) {
		return post.eCommentAdapter.getDatas().get(1).getComments();
	}

	@Test
	public void aPostFromTheBoardShowsItselfAndTakesAComment() throws Exception {
		final ContentActivity post = openFirstNews("10000");
		assertEquals("新专辑今日正式发行", ((TextView) Square.find(post, R.id.news_title)).getText().toString());
		final JSONObject stored = newestNews();
		assertEquals(521, stored.getInt("viewCount"));

		((EditText) post.findViewById(R.id.comment_text)).setText("期待新歌！");
		post.findViewById(R.id.send).performClick();
		assertTrue(Square.until(() -> stored.optInt("commentCount") == 1 && post.getComments().getTotal() == 1 && latest(post).size() == 1));
		assertEquals("期待新歌！", Square.server.getStore().list("comments").get(0).getString("content"));
	}

	/** A post the server sends without photo, video, music or voice lists is read as one with none. */
	@Test
	public void aPostWithoutMediaListsIsRead() throws Exception {
		List<com.solralix.x63.entity.StarPoint> posts = com.solralix.x63.entity.StarPoint.parseJSON(
				new JSONObject("{\"status\":1,\"attachment\":{\"total\":1,\"slms\":[{\"id\":7,\"title\":\"t\"}]}}"));
		assertEquals(1, posts.size());
		assertEquals(0, posts.get(0).getPhotos().size() + posts.get(0).getVideos().size());
	}

	@Test
	public void anEmptyCommentIsRefusedOnTheScreen() throws Exception {
		ContentActivity post = openFirstNews("10000");
		post.findViewById(R.id.send).performClick();
		AppHost.settle(300);
		assertEquals(post.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Square.server.getStore().list("comments").size());
		assertEquals(0, latest(post).size());

		// one of spaces passes the screen's check but not the server's: its row goes again, uncounted
		((EditText) post.findViewById(R.id.comment_text)).setText("  ");
		post.findViewById(R.id.send).performClick();
		assertTrue(Square.until(() -> post.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, latest(post).size());
		assertEquals(0, post.getComments().getTotal());
	}
}
