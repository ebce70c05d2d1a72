package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.widget.pulltorefresh.library.PullToRefreshGridView;
import com.solralix.x63.AppHost;
import com.solralix.x63.PictureBrowseActivity;
import com.solralix.x63.PictureDetailListActivity;
import com.solralix.x63.R;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.fragments.PicFragment;
import com.solralix.x63.server.Store;

/** The photo tab, a photo set and its picture browser: like and unlike a picture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void aPhotoSetOpensFromTheTabAndItsPictureIsLikedThenUnliked() throws Exception {
		SquareActivity square = Square.open();
		Square.signIn("10000");
		final PicFragment tab = Square.tab(square, 2);
		final GridView grid = ((PullToRefreshGridView) tab.getView().findViewById(R.id.pic_grid)).getRefreshableView();
		assertTrue(Square.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
			}
		}));
		assertEquals("机场街拍", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_item_info)).getText().toString());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		final Activity set = AppHost.follow(5000);
		assertTrue(set instanceof PictureDetailListActivity);
		final ListView photos = (ListView) set.findViewById(R.id.photolist);
		assertTrue(Square.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter a = photos.getAdapter();
				return a != null && a.getCount() - ((ListView) photos).getHeaderViewsCount() == 2;
			}
		}));
		Square.layout(photos);
		photos.getChildAt(photos.getHeaderViewsCount()).findViewById(R.id.img).performClick();
		final PictureBrowseActivity browser = (PictureBrowseActivity) AppHost.follow(5000);
		assertEquals("1/4", ((TextView) browser.findViewById(R.id.photo_index)).getText().toString());

		String mid = null;
		for (JSONObject p : Square.server.getStore().list("posts")) {
			if ("机场街拍".equals(p.getString("title"))) {
				mid = p.getJSONArray("photos").getString(0);
			}
		}
		final JSONObject liked = Square.server.getStore().files.get(mid);
		Square.find(browser, R.id.like_layout).performClick();
		assertTrue(Square.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Store.contains(liked.optJSONArray("likes"), "10000");
			}
		}));
		AppHost.settle(200);
		Square.find(browser, R.id.like_layout).performClick();
		assertTrue(Square.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return liked.optJSONArray("likes").length() == 0;
			}
		}));
	}
}
