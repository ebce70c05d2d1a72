/*
 * Checks where the entries of the mine page in the square's drawer and of the Discover page lead:
 * entries are clicked, and the activity each one starts is read from Robolectric's record of
 * started activities. One test lets the delayed channel request run so that the lock-screen and
 * alarm entries bind while an entry without a channel stays hidden. Another puts a picture post by
 * user 10001 into the store and expects its file to become Discover's background.
 */
package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solralix.service.LockScreenActivity;
import com.solralix.x63.AboutActivity;
import com.solralix.x63.AppHost;
import com.solralix.x63.FindModule;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.fragments.AlarmListFragment;
import com.solralix.x63.fragments.FindFragment;
import com.solralix.x63.server.Store;

/** The "mine" page in the square's drawer and the Discover page with the server's channels. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@Before
	public void setUp() throws Exception {
		Square.server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	static Intent next() throws Exception {
		// Lets the click's work run for 50 ms, then returns the next started activity, or null if
		// there is none; callers clear the record first so that it is the activity their click
		// started.
		AppHost.settle(50);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theMinePageOpensFanSearchAndAbout() throws Exception {
		SquareActivity square = Square.open();
		// Opens the drawer holding the mine entries.
		square.findViewById(R.id.square_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		square.findViewById(R.id.square_mine_search).performClick();
		Intent search = next();
		assertEquals(UserListAcitvity.class.getName(), search.getComponent().getClassName());
		// The search entry opens the user list with from set to fans_list.
		assertEquals("fans_list", search.getStringExtra("from"));
		square.findViewById(R.id.square_mine_about).performClick();
		assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void theServersLockScreenAndAlarmChannelsBindTheirEntriesAndAnUnboundEntryIsHidden() throws Exception {
		final SquareActivity square = Square.open();
		Square.signIn("10000");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));	// the page asks for the channels after 3 s
		// The clock entry becomes visible once the channels have arrived.
		assertTrue(Square.until(() -> square.findViewById(R.id.square_mine_clock).getVisibility() == View.VISIBLE));
		// The shortcut entry is not bound to a channel, so it stays hidden.
		assertEquals(View.GONE, square.findViewById(R.id.square_mine_shortcut).getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		square.findViewById(R.id.square_mine_lock).performClick();
		Intent lock = next();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		// The lock entry opens the lock screen with editor set to true.
		assertTrue(lock.getBooleanExtra("editor", false));
		square.findViewById(R.id.square_mine_clock).performClick();
		// The clock entry opens a host activity whose fragmentclass extra is AlarmListFragment.
		assertEquals(AlarmListFragment.class, next().getSerializableExtra("fragmentclass"));
	}

	@Test
	public void discoverListsTheServersChannelsAndOpensOne() throws Exception {
		// the star's newest picture is the page's background
		Store store = Square.server.getStore();
		// A png file owned by 10001 is added to the store, and its mid becomes the new post's
		// photo.
		String mid = store.addFile(300, "png", "10001", null).getString("mid");
		// A spDate of now makes this the newest picture post.
		store.list("posts").add(new JSONObject().put("id", store.newId()).put("appid", "63").put("tag", "图片").put("uid", "10001")
				.put("title", "新写真").put("spDate", System.currentTimeMillis()).put("photos", new JSONArray().put(mid)));
		Square.open();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		intent.putExtra("fragmentclass", FindFragment.class);
		// StubActivity hosts the fragment named by the fragmentclass extra, here the Discover
		// page.
		Activity find = AppHost.launch(StubActivity.class, intent);
		final ListView list = (ListView) find.findViewById(R.id.find_list);
		// The server's three channels fill the list.
		assertTrue(Square.until(() -> list.getAdapter().getCount() == 3));
		// The background id is the new file's mid, parsed as a long.
		assertEquals(Long.parseLong(mid), FindModule.findData.getBackpic());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("官方网站", ((TextView) row.findViewById(R.id.ad_title)).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Clicking the first channel opens RecommendActivity with the channel's url, which ends in
		// the app's web path.
		row.performClick();
		Intent web = next();
		assertEquals(RecommendActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("web/63/index.html"));
	}
}
