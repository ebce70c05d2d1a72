/*
 * Robolectric tests of the in-app web page in RecommendActivity. managePage signs a user in and
 * follows the left navi's club frame. It checks that the web view loaded the manage page with
 * exactly one uid for that user, then fetches the same URL so links can be picked from the HTML.
 * UsersHost.open hands a link to the web view as if it were tapped. nextStarted idles and then
 * takes the next started activity, so each check sees only what that link opened. The tests cover
 * the admins, homepage, share and plain links, task notices for an admin and the empty notices for
 * a fan.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import com.solralix.x63.AppHost;
import com.solralix.x63.EateryContentActivity;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.fragments.TaskFragment;

/**
 * The in-app web page, as an admin opens the club's management page from the left navi: its links to
 * the admins list, the task notices and a homepage, a share link, and plain links.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** The management page the admin's club ring opens, and its HTML as the server serves it. */
	static RecommendActivity managePage(String uid, String[] html) throws Exception {
		SquareActivity square = UsersHost.signInOnSquare(uid);
		Activity page = UsersHost.clickAndFollow(square.findViewById(R.id.leftnavi_title_teamframe));
		assertTrue(page instanceof RecommendActivity);
		String url = shadowOf((WebView) page.findViewById(R.id.applist)).getLastLoadedUrl();
		assertTrue(url, url.contains("manage/index.html") && url.contains("uid=" + uid));
		// Equal first and last indexes of uid= mean the parameter appears exactly once.
		assertEquals(url, url.indexOf("uid="), url.lastIndexOf("uid="));
		// The HTML is fetched from the test server through UsersHost, not read from the web view.
		html[0] = UsersHost.fetch(url);
		return (RecommendActivity) page;
	}

	static Intent nextStarted() {
		// Idles first so that a start posted to the main looper is recorded before it is taken;
		// yields null if nothing started.
		UsersHost.idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theManagePageLinksOpenTheAppScreensAndShare() throws Exception {
		String[] html = new String[1];
		RecommendActivity page = managePage("10001", html);
		WebView web = (WebView) page.findViewById(R.id.applist);
		// Clears any start left from opening the page, so the next link's start is the first one
		// seen.
		nextStarted();

		// the admins list: the star's admin is in it
		assertTrue(UsersHost.open(web, UsersHost.link(html[0], "flag.html?ft=23")));
		// The admins list opens as a new activity built from the started intent.
		final Activity admins = AppHost.follow(5000);
		assertTrue(admins instanceof UserListAcitvity);
		assertEquals(admins.getString(R.string.app_master_group), UsersHost.text(admins, R.id.title));
		final ListView list = (ListView) admins.findViewById(R.id.user_list);
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() == 2)); // the admin and the footer
		assertEquals("星际官方", UsersHost.text(UsersHost.row(list, 0), R.id.nickname).toString());

		// an admin's homepage
		assertTrue(UsersHost.open(web, UsersHost.link(html[0], "common/homepage.html")));
		Intent home = nextStarted();
		// The homepage link opens the hosting activity with HomepageFragment and the admin's guid
		// in the nested bundle, the same shape HomepageTest.homepageOf builds.
		assertEquals(HomepageFragment.class, home.getSerializableExtra("fragmentclass"));
		assertEquals("10001", home.getBundleExtra("bundle").getString("guid"));

		// the share link: a menu of WeChat, WeChat moments and the system share
		String share = UsersHost.link(html[0], "webshare");
		assertTrue(UsersHost.open(web, share));
		page.onContextItemSelected(new RoboMenuItem(1)); // WeChat: no WeChat here, nothing opens
		assertNull(nextStarted());
		// Item 3 is the system share: a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the
		// app name, the club name and the download link, one per line.
		page.onContextItemSelected(new RoboMenuItem(3));
		Intent chooser = nextStarted();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("星际\n星际后援会\nhttp://127.0.0.1:8090/app/download.html?pid=63", send.getStringExtra(Intent.EXTRA_TEXT));

		// a plain link: the page loads it once, in the web view
		String plain = "http://127.0.0.1:8090/help/index.html";
		assertTrue(UsersHost.open(web, plain));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(plain));
		// No activity starts for the plain link; the web view itself loads it.
		assertNull(nextStarted());
	}

	@Test
	public void taskNoticesListTheSquaresTaskPostsForAnAdminOnly() throws Exception {
		for (org.json.JSONObject p : UsersHost.server.getStore().list("posts")) {	// the seeded task posts are the only tasks
			if (!"综艺节目录制花絮".equals(p.optString("title")) && !"应援手幅".equals(p.optString("title"))) {
				// Other posts lose their task field and get status 10, so only the two named posts
				// count as tasks.
				p.remove("task");
				p.put("status", 10);
			}
		}
		String[] html = new String[1];
		RecommendActivity page = managePage("10001", html);
		// Clears the start left from opening the manage page.
		nextStarted();
		assertTrue(UsersHost.open((WebView) page.findViewById(R.id.applist), UsersHost.link(html[0], "flag.html?ft=26")));
		final Activity tasks = AppHost.follow(5000);
		assertEquals(TaskFragment.class, tasks.getIntent().getSerializableExtra("fragmentclass"));
		final ListView list = ((com.solralix.widget.pulltorefresh.library.PullToRefreshListView) tasks.findViewById(R.id.message_listview)).getRefreshableView();
		assertTrue(UsersHost.waitFor(() -> list.getAdapter().getCount() >= 2));
		assertEquals("综艺节目录制花絮", UsersHost.text(UsersHost.row(list, 0), R.id.content));
		assertEquals("应援手幅", UsersHost.text(UsersHost.row(list, 1), R.id.content));
		// Clicking the first notice opens EateryContentActivity marked as a task item, with spid
		// holding the post's id as text.
		UsersHost.row(list, 0).performClick();
		Intent open = nextStarted();
		assertEquals(EateryContentActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("task_item", false));
		assertEquals(String.valueOf(UsersHost.server.getStore().find("posts", "title", "综艺节目录制花絮").getLong("id")), open.getStringExtra("spid"));
	}

	@Test
	public void aFanGetsNoTaskNotices() throws Exception {
		// A fan is signed in, and the task fragment is launched directly with title set to true in
		// its bundle.
		UsersHost.signInOnSquare("10002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putBoolean("title", true);
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragmentclass", TaskFragment.class);
		final Activity tasks = AppHost.launch(StubActivity.class, intent);
		AppHost.settle(500);
		// With no notices, the empty panel shows the empty_task message and the list holds only
		// its footer.
		assertEquals(android.view.View.VISIBLE, tasks.findViewById(R.id.null_message).getVisibility());
		assertEquals(tasks.getString(R.string.empty_task), UsersHost.text(tasks, R.id.remind_message));
		ListView list = ((com.solralix.widget.pulltorefresh.library.PullToRefreshListView) tasks.findViewById(R.id.message_listview)).getRefreshableView();
		assertEquals(1, list.getFooterViewsCount());
		// rebuilt after a rotation, the page keeps its title bar
		Activity again = AppHost.rebuilt(tasks);
		// The title flag from the bundle must still apply after the rebuild.
		assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.title_layout).getVisibility());
	}
}
