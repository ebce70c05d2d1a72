/*
 * Robolectric tests of the user homepage fragment, each run against the server that
 * UsersHost.start brings up in setUp and AppHost.stopServer takes down in tearDown. The first test
 * signs in on the square and follows the left navi's avatar to the own homepage. It checks the
 * header counts, the visitor row and the post list grouped by day. The second opens another user's
 * page through homepageOf and drives follow and unfollow, checking both the button text and the
 * server's store. Assertions poll with UsersHost.waitFor because the page fills from the server
 * after it opens.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.server.Store;

/** A user's homepage: header, visitors, posts by day, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class HomepageTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** Another user's homepage, as opened from an avatar elsewhere in the app. */
	static Activity homepageOf(String guid) {
		// Builds the intent the way the app hosts a fragment: the target guid goes inside a nested
		// "bundle" extra, the fragment class goes under "fragmentclass", and StubActivity is the
		// host.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragmentclass", HomepageFragment.class);
		return AppHost.launch(StubActivity.class, intent);
	}

	@Test
	public void ownHomepageFromTheLeftNaviShowsHeaderVisitorsAndPostsByDay() throws Exception {
		Store store = UsersHost.server.getStore();
		// Seeds a like by 10003 before sign-in, so the homepage's first load already counts it;
		// the file is found by using the post's first photo id as a key into store.files.
		store.files.get(store.find("posts", "title", "官方写真").getJSONArray("photos").getString(0)).getJSONArray("likes").put("10003");
		SquareActivity square = UsersHost.signInOnSquare("10003");
		final Activity home = UsersHost.clickAndFollow(square.findViewById(R.id.leftnavi_title_image));
		// The intent is the failure message, so a failure shows what was actually launched.
		assertTrue(String.valueOf(home.getIntent()), home instanceof StubActivity);
		// Waiting for the user id keeps the level and score reads below from seeing the layout
		// before the server's answer arrives.
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(home, R.id.user_id).equals("10003")));
		assertEquals("LV6", UsersHost.text(home, R.id.user_level));
		// startsWith allows text after the 1520 score in the displayed value.
		assertTrue(UsersHost.text(home, R.id.user_score).startsWith("1520"));
		// one post liked, two groups joined
		assertEquals("喜欢\n1", UsersHost.text(home, R.id.user_home_favcount));
		assertEquals("饭团\n2", UsersHost.text(home, R.id.user_home_groupcount));
		// two seeded visitors, newest first
		LinearLayout visitors = (LinearLayout) home.findViewById(R.id.recent_visitor_layout);
		assertEquals(View.VISIBLE, visitors.getVisibility());
		assertTrue(visitors.getChildCount() >= 2);
		// The follow button is hidden on one's own page; the second test checks that it shows for
		// another user.
		assertEquals(View.GONE, home.findViewById(R.id.follow).getVisibility());
		// 10003's posts: 4 seeded, on distinct days
		final ExpandableListView list = ((com.solralix.widget.pulltorefresh.library.PullToRefreshExpandableListView) home
				.findViewById(R.id.homepage_list)).getRefreshableView();
		// First wait for any group so the adapter has loaded, then require at least two, since
		// posts on distinct days fall into separate groups.
		assertTrue(UsersHost.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0));
		assertTrue(list.getExpandableListAdapter().getGroupCount() >= 2);
	}

	@Test
	public void visitingAnotherUserRecordsTheVisitAndFollowUnfollowReachTheServer() throws Exception {
		UsersHost.signInOnSquare("10000");
		final Activity home = homepageOf("10004");
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(home, R.id.user_id).equals("10004")));
		Store store = UsersHost.server.getStore();
		// Opening the page alone makes the server record a visit whose visitor id is the signed-in
		// user.
		assertNotNull(store.find("visits", "vid", "10000"));
		final TextView follow = (TextView) home.findViewById(R.id.follow);
		assertEquals(View.VISIBLE, follow.getVisibility());
		assertEquals(home.getString(R.string.concern), follow.getText().toString());

		// The first click follows: the label turns to cancel, 10000's follows array gains 10004,
		// and the success toast appears.
		follow.performClick();
		assertTrue(UsersHost.waitFor(() -> follow.getText().toString().equals(home.getString(R.string.cancel))));
		JSONObject me = store.user("10000");
		assertTrue(Store.contains(me.getJSONArray("follows"), "10004"));
		assertEquals(home.getString(R.string.follow_success), UsersHost.lastToast());

		// The second click unfollows, which returns the label to concern and removes 10004 from
		// the same follows array.
		follow.performClick();
		assertTrue(UsersHost.waitFor(() -> follow.getText().toString().equals(home.getString(R.string.concern))));
		assertFalse(Store.contains(me.getJSONArray("follows"), "10004"));
		// rebuilt after a rotation, the page shows the same user
		final Activity again = AppHost.rebuilt(home);
		// The rebuilt page must again show 10004, so the guid has to survive the rebuild.
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(again, R.id.user_id).equals("10004")));
	}
}
