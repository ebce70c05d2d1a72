/*
 * Robolectric tests of the main app's homepage fragment, hosted in MainStubActivity through
 * mainHomepageOf against the server UsersHost.start brings up. One test opens a seeded user's page
 * and checks his nickname, follow count, private letter button and the stars listed by groups. It
 * then follows the follow row to a user list and rebuilds the page. The other test adds a user
 * with no apps and checks the empty hint.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.AppHost;
import com.solralix.x63.MainStubActivity;
import com.solralix.x63.R;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.fragments.MainHomepageFragment;

/** The main app's homepage of a user: his profile counts and the star apps he follows. */
@RunWith(RobolectricTestRunner.class)
public class MainHomepageTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** The main homepage of guid, as the main app's letters and member lists open it. */
	static Activity mainHomepageOf(String guid) {
		// Same intent shape as HomepageTest.homepageOf, but hosted in MainStubActivity with
		// MainHomepageFragment.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainStubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragmentclass", MainHomepageFragment.class);
		return AppHost.launch(MainStubActivity.class, intent);
	}

	/**
	 * The pull-to-refresh wrapper holds the real ListView; its adapter counts the header as
	 * position 0, so stars start at row 1.
	 */
	static ListView groups(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	@Test
	public void anotherUsersMainHomepageShowsHisCountsAndTheStarsHeFollows() throws Exception {
		UsersHost.signInOnSquare("10000");
		final Activity home = mainHomepageOf("10003");
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(home, R.id.user_id).equals("10003")));
		String human = home.getString(R.string.human);
		assertEquals("追星少女", UsersHost.text(home, R.id.title));
		// The count is followed by the localized people unit, so two follows render as "2" plus
		// R.string.human.
		assertEquals("2" + human, UsersHost.text(home, R.id.user_follow_count));
		assertEquals(View.VISIBLE, home.findViewById(R.id.private_letter).getVisibility());
		final ListView list = groups(home);
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() == 3)); // the header and two stars
		assertEquals("星际", UsersHost.text(UsersHost.row(list, 1), R.id.ftang_hotgroup_title));
		assertEquals("星辰", UsersHost.text(UsersHost.row(list, 2), R.id.ftang_hotgroup_title));
		assertTrue(UsersHost.text(UsersHost.row(list, 2), R.id.ftang_hotgroup_fans).endsWith(": 8601")); // the seeded 8600 and himself

		// his follows, asked of the main server
		final Activity follows = UsersHost.clickAndFollow(home.findViewById(R.id.follow_layout));
		// The follow row opens UserListAcitvity, whose three rows come from the server with the
		// official account first.
		assertTrue(follows instanceof UserListAcitvity);
		final ListView users = (ListView) follows.findViewById(R.id.user_list);
		assertTrue(UsersHost.waitFor(() -> users.getAdapter().getCount() == 3));
		assertEquals("星际官方", UsersHost.text(UsersHost.row(users, 0), R.id.nickname));
		// rebuilt after a rotation, the page shows the same user
		final Activity again = AppHost.rebuilt(home);
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(again, R.id.user_id).equals("10003")));
	}

	@Test
	public void aUserWhoFollowsNoStarGetsTheHint() throws Exception {
		// The user has empty apps and follows arrays and is added straight to the store's users
		// list before sign-in, so the server knows him when the page asks.
		UsersHost.server.getStore().list("users").add(new JSONObject().put("uid", "30100").put("nick", "新人")
				.put("apps", new JSONArray()).put("follows", new JSONArray()));
		UsersHost.signInOnSquare("10000");
		final Activity home = mainHomepageOf("30100");
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(home, R.id.group_hint).equals(home.getString(R.string.not_add_group))));
		// With no stars, the list holds only its header, so the adapter count is 1 while the hint
		// shows.
		assertEquals(1, groups(home).getAdapter().getCount());
		// The title is polled rather than read, as it may fill after the hint.
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(home, R.id.title).equals("新人")));
	}
}
