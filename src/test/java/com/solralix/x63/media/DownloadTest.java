/*
 * Tests buying media from a post's more menu and downloading it again from the download history.
 * openVideo goes through MediaHost to the square's video tab, opens a post and taps its more
 * button. clickDownload pulls the popup out of BaseContentActivity by reflection and clicks its
 * download item. videoGrid and find are static helpers that MediaHost also uses; they locate the
 * loaded video grid and any view showing a given text.
 */
package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.fragments.DownloadParentFragment;
import com.solralix.x63.server.Store;
import com.solralix.x63.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * The server store, used both to read balances and downloads and to seed them.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = MediaHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** The square's video tab, then the video post of the row given, then its more menu. */
	private ContentActivity openVideo(String uid, int row) throws Exception {
		ContentActivity content = MediaHost.openVideoPost(uid, row);
		content.findViewById(R.id.more).performClick();
		return content;
	}

	private void clickDownload(ContentActivity content) throws Exception {
		// The popup is read from the morePopupWindow field with setAccessible, so renaming that
		// field in BaseContentActivity makes this throw NoSuchFieldException.
		java.lang.reflect.Field f = com.solralix.x63.BaseContentActivity.class.getDeclaredField("morePopupWindow");
		f.setAccessible(true);
		PopupWindow more = (PopupWindow) f.get(content);
		more.getContentView().findViewById(R.id.download).performClick();
	}

	@Test
	public void aBoughtVideoIsChargedDownloadedAndListedInTheHistory() throws Exception {
		JSONObject me = store.user("10002");
		ContentActivity content = openVideo("10002", 0);
		clickDownload(content);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirms the purchase; the app then opens the download manager, a StubActivity that
		// hosts the fragment class named in "fragmentclass".
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StubActivity manager = MediaHost.follow(StubActivity.class);
		assertEquals(DownloadParentFragment.class, manager.getIntent().getSerializableExtra("fragmentclass"));
		// Charged once: 20 coins are left. The resume test, which charges nothing, keeps the
		// balance at 50.
		assertEquals(20, me.getInt("xcoinRest"));
		// The bought video is the first entry of the user's downloads; its mid names the file,
		// which takes the .mp4 extension.
		String mid = me.getJSONArray("downloads").getJSONObject(0).getString("mid");
		final File file = new File(Utils.getDownloadMediaPath(), mid + ".mp4");
		// The server serves Placeholder.png() as this media, so the download is complete once the
		// file has that length, and then its bytes must match.
		assertTrue(MediaHost.waitFor(() -> file.length() == com.solralix.x63.server.Placeholder.png().length));
		assertTrue(Arrays.equals(com.solralix.x63.server.Placeholder.png(), java.nio.file.Files.readAllBytes(file.toPath())));

		// the history lists it as a video; fetched again after the file is gone, it is not charged again
		manager.findViewById(R.id.history_tab).performClick();
		// History rows read "[视频]" followed by the mid; find matches any view whose text contains
		// this string.
		assertTrue(MediaHost.waitFor(() -> find(manager, "[视频]" + mid)));
		file.delete();
		ArrayList<View> reload = new ArrayList<View>();
		manager.getWindow().getDecorView().findViewsWithText(reload, "[视频]" + mid, View.FIND_VIEWS_WITH_TEXT);
		((View) reload.get(0).getParent()).findViewById(R.id.reload).performClick();
		assertTrue(MediaHost.waitFor(() -> file.length() == com.solralix.x63.server.Placeholder.png().length));
		// Fetching again after the file was deleted does not charge the balance a second time.
		assertEquals(20, me.getInt("xcoinRest"));
		assertTrue(find(manager, "正在下载"));
	}

	@Test
	public void tooFewCoinsOffersTopUpAndChargesNothing() throws Exception {
		// A balance of 10 coins is too little for the video in row 1.
		store.user("10002").put("xcoinRest", 10);
		ContentActivity content = openVideo("10002", 1);
		clickDownload(content);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirm dialog asks whether to top up, and neither the balance nor the downloads
		// list changes.
		assertEquals("余额不足,要去充值吗?", shadowOf(ask).getMessage().toString());
		assertEquals(10, store.user("10002").getInt("xcoinRest"));
		assertTrue(store.user("10002").optJSONArray("downloads") == null);
	}

	@Test
	public void anInterruptedDownloadResumesFromWhatIsOnDisk() throws Exception {
		MediaHost.startApp();
		MediaHost.signIn("10002");
		// bought earlier; the first part of the file came down before the download broke off
		String mid = null;
		for (JSONObject p : store.list("posts")) {
			// The guard on mid keeps the photo of the first post that has any photos.
			if (mid == null && p.getJSONArray("photos").length() > 0) {
				mid = p.getJSONArray("photos").getString(0);
			}
		}
		final String shown = "[图片]" + mid;
		// Seeds a purchase made earlier, priced 10, so the history lists the photo without buying
		// it now.
		JSONObject bought = new JSONObject().put("mid", mid).put("xptype", 403).put("price", 10).put("createTime", 1L);
		store.user("10002").put("downloads", new org.json.JSONArray().put(bought));
		byte[] whole = com.solralix.x63.server.Placeholder.png();
		final File file = new File(Utils.getDownloadMediaPath(), mid + ".png");
		file.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		// Writes only the first 400 bytes of the placeholder, standing for a download that broke
		// off.
		out.write(whole, 0, 400);
		out.close();

		com.solralix.x63.SettingActivity settings = AppHost.launch(com.solralix.x63.SettingActivity.class,
				new Intent(com.solralix.x63.SolraLixDragonApp.app, com.solralix.x63.SettingActivity.class));
		// The history is reached from the settings screen this time, not through a purchase.
		settings.findViewById(R.id.download_history_layout).performClick();
		final StubActivity manager = MediaHost.follow(StubActivity.class);
		assertTrue(MediaHost.waitFor(() -> find(manager, shown)));
		ArrayList<View> row = new ArrayList<View>();
		manager.getWindow().getDecorView().findViewsWithText(row, shown, View.FIND_VIEWS_WITH_TEXT);
		((View) row.get(0).getParent()).findViewById(R.id.reload).performClick();
		// The download is done once the file reaches the full length and all its bytes equal the
		// placeholder.
		assertTrue(MediaHost.waitFor(() -> file.length() == whole.length));
		assertTrue(Arrays.equals(whole, java.nio.file.Files.readAllBytes(file.toPath())));
		// The balance is still the seeded 50, because resuming does not charge.
		assertEquals(50, store.user("10002").getInt("xcoinRest"));
	}

	/** The grid of the video tab's page once it shows the three video posts. */
	static GridView videoGrid(android.view.ViewGroup pager) {
		// Checks every page the pager has made; only a PullToRefreshGridView under video_grid
		// counts.
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View grid = pager.getChildAt(i).findViewById(R.id.video_grid);
			if (grid instanceof com.solralix.widget.pulltorefresh.library.PullToRefreshGridView) {
				GridView g = ((com.solralix.widget.pulltorefresh.library.PullToRefreshGridView) grid).getRefreshableView();
				// Accepted only once its adapter holds the three video posts, the first titled
				// "新歌MV首发"; until then it returns null, so the caller keeps waiting.
				if (g.getAdapter() != null && g.getAdapter().getCount() == 3
						&& "新歌MV首发".equals(((com.solralix.x63.entity.StarPoint) g.getAdapter().getItem(0)).getTitle())) {
					return g;
				}
			}
		}
		return null;
	}

	static boolean find(Activity a, String text) {
		java.util.ArrayList<android.view.View> out = new java.util.ArrayList<android.view.View>();
		// Lays the window out first so that list rows exist; findViewsWithText matches text
		// containing the given string, ignoring case.
		MediaHost.layout(a.getWindow().getDecorView());
		a.getWindow().getDecorView().findViewsWithText(out, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		return !out.isEmpty();
	}
}
