/*
 * Checks the favourites screen, which lists posts with pictures the user has liked, grouped by
 * day. setUp adds 10000 to the likes of the first photo of two seeded posts, FavActivity is
 * launched for a uid, and posts counts the entries across the screen's day groups.
 */
package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solralix.x63.AppHost;
import com.solralix.x63.FavActivity;
import com.solralix.x63.R;
import com.solralix.x63.entity.DayStarPoints;

/** Favourites: the posts whose pictures a user likes, his own and another's; none at all. */
@RunWith(RobolectricTestRunner.class)
public class FavTest {

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
		for (JSONObject p : Square.server.getStore().list("posts")) {
			if (p.getString("title").equals("机场街拍") || p.getString("title").equals("新专辑今日正式发行")) {
				// The like is stored on the photo's file record, reached through the first mid in
				// the post's photos array.
				Square.server.getStore().files.get(p.getJSONArray("photos").getString(0)).getJSONArray("likes").put("10000");
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/**
	 * uid picks whose favourites are shown; uid and nick go in as intent extras.
	 */
	static Activity open(String uid, String nick) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("nick", nick);
		return AppHost.launch(FavActivity.class, intent);
	}

	/**
	 * Sums the star points of every day group, giving 0 when there are no groups.
	 */
	static int posts(Activity fav) {
		ExpandableListAdapter a = ((ExpandableListView) fav.findViewById(R.id.fav_list)).getExpandableListAdapter();
		int n = 0;
		for (int i = 0; i < a.getGroupCount(); i++) {
			n += ((DayStarPoints) a.getGroup(i)).getStarPoints().size();
		}
		return n;
	}

	@Test
	public void ownAndAnothersFavouritesListTheLikedPosts() throws Exception {
		Square.open();
		Square.signIn("10000");
		final Activity mine = open("10000", "测试用户");
		assertTrue(Square.until(() -> posts(mine) == 2));
		// Signed in as another user, 10000's list is still expected to hold both liked posts.
		Square.signIn("10002");
		final Activity his = open("10000", "测试用户");
		assertTrue(Square.until(() -> posts(his) == 2));
		ExpandableListAdapter a = ((ExpandableListView) his.findViewById(R.id.fav_list)).getExpandableListAdapter();
		// The last entry of the last group is expected to be 机场街拍.
		assertEquals("机场街拍", ((DayStarPoints) a.getGroup(a.getGroupCount() - 1)).getStarPoints()
				.get(((DayStarPoints) a.getGroup(a.getGroupCount() - 1)).getStarPoints().size() - 1).getTitle());
	}

	@Test
	public void noFavouritesShowTheEmptyNote() throws Exception {
		Square.open();
		Square.signIn("10004");
		final Activity fav = open("10004", "夜空");
		// User 10004 has liked nothing, so the empty note shows and no entries are counted.
		assertTrue(Square.until(() -> fav.findViewById(R.id.fav_empty).getVisibility() == View.VISIBLE));
		assertEquals(0, posts(fav));
	}
}
