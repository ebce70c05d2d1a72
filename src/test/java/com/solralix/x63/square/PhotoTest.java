/*
 * Drives the photo tab against a local server that is started before each test and stopped after
 * it. openBrowser goes from the launcher to the square, signs in, picks the photo tab, opens its
 * first set and then that set's first picture in the browser. The first test likes, unlikes and
 * twice reports that picture, then checks the server store. The second test runs as another user
 * on an xhdpi phone screen with mounted storage, sets the picture as the splash and saves it. The
 * Square helpers read the static Square.server, so setUp must run before openBrowser.
 */
package com.solralix.x63.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solralix.local.SplashSp;
import com.solralix.widget.pulltorefresh.library.PullToRefreshGridView;
import com.solralix.x63.AppHost;
import com.solralix.x63.PictureBrowseActivity;
import com.solralix.x63.PictureDetailListActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.fragments.PicFragment;
import com.solralix.x63.server.Store;
import com.solralix.x63.utils.ResHandler;
import com.solralix.x63.utils.Utils;

/** The photo tab, a photo set and its picture browser: like and unlike a picture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Before
	public void setUp() throws Exception {
		// Square's signIn and the store checks below read this static field, so it is set before
		// any helper runs.
		Square.server = AppHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** The photo tab's first set, its first picture opened in the browser, by the user uid. */
	static PictureBrowseActivity openBrowser(String uid) throws Exception {
		SquareActivity square = Square.open();
		Square.signIn(uid);
		// The tab is found by its tagtype, 2, not by its place, so the order of tabs the server
		// sends does not change which page is used.
		final PicFragment tab = Square.tab(square, 2);
		final GridView grid = ((PullToRefreshGridView) tab.getView().findViewById(R.id.pic_grid)).getRefreshableView();
		// The seeded data gives four sets; the wait fails after Square.until's limit if the grid
		// never fills to exactly four.
		assertTrue(Square.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4));
		assertEquals("机场街拍", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_item_info)).getText().toString());
		// The clicked view is a fresh row from the adapter; only position 0 matters to the click.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		final Activity set = AppHost.follow(5000);
		assertTrue(set instanceof PictureDetailListActivity);
		final ListView photos = (ListView) set.findViewById(R.id.photolist);
		assertTrue(Square.until(() -> {
				ListAdapter a = photos.getAdapter();
				// The adapter's count includes header rows, so they are subtracted; the set must
				// hold two photos.
				return a != null && a.getCount() - ((ListView) photos).getHeaderViewsCount() == 2;
		}));
		// Without a layout the ListView has no child rows and getChildAt would return null.
		Square.layout(photos);
		// Child index getHeaderViewsCount() is the first photo row, as the headers come first.
		photos.getChildAt(photos.getHeaderViewsCount()).findViewById(R.id.img).performClick();
		return (PictureBrowseActivity) AppHost.follow(5000);
	}

	@Test
	public void aPhotoSetOpensFromTheTabAndItsPictureIsLikedUnlikedAndReportedOnce() throws Exception {
		final PictureBrowseActivity browser = openBrowser("10000");
		assertEquals("1/4", ((TextView) browser.findViewById(R.id.photo_index)).getText().toString());

		// mid ends as the first photo id of the last post with this title; it stays null if no
		// post matches.
		String mid = null;
		for (JSONObject p : Square.server.getStore().list("posts")) {
			if ("机场街拍".equals(p.getString("title"))) {
				mid = p.getJSONArray("photos").getString(0);
			}
		}
		// The waits below read likes from this object on each check, so they pass only if the
		// server updates this same object in files.
		final JSONObject liked = Square.server.getStore().files.get(mid);
		Square.find(browser, R.id.like_layout).performClick();
		assertTrue(Square.until(() -> Store.contains(liked.optJSONArray("likes"), "10000")));
		// Lets the like reply settle before the second tap, which must clear the like.
		AppHost.settle(200);
		Square.find(browser, R.id.like_layout).performClick();
		assertTrue(Square.until(() -> liked.optJSONArray("likes").length() == 0));
		// Both rounds pick the same reason, yet the store must end with one report row, so the
		// repeat is taken without adding a second row.
		for (int i = 0; i < 2; i++) {
			Square.find(browser, R.id.report_layout).performClick();
			AlertDialog reasons = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// The view is null and position 2 picks the third reason in the dialog's list.
			reasons.getListView().performItemClick(null, 2, 2);
			AppHost.settle(300);
			assertTrue(Square.until(() -> ShadowToast.getTextOfLatestToast() != null));
		}
		assertEquals(1, Square.server.getStore().list("reports").size());
		assertEquals(mid, Square.server.getStore().list("reports").get(0).getString("id"));
		assertEquals(browser.getString(R.string.report_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void anAdminSetsAPictureAsTheSplashOnAPhoneScreenAndSavesIt() throws Exception {
		// The download path needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);	// the phone's SD card
		final PictureBrowseActivity browser = openBrowser("10001");
		// For user 10001 the report button is hidden.
		assertEquals(View.GONE, Square.find(browser, R.id.report_layout).getVisibility());
		assertTrue(Square.until(() -> {
				return Square.find(browser, R.id.set_splash).hasOnClickListeners();	// once the picture is loaded
		}));
		Square.find(browser, R.id.set_splash).performClick();
		assertTrue(Square.until(() -> browser.getString(R.string.set_wallpaper_success).equals(ShadowToast.getTextOfLatestToast())));
		// the next start's splash answer names the picture with a new version: the app keeps it
		new SolraLixDragonApp.GetSplashTask(browser).executeA(null, null);
		// The splash resource version must reach 2 from the task's answer.
		assertTrue(Square.until(() -> SolraLixDragonApp.getDbOperator().getResVersion(ResHandler.RNAME_SPLASH) == 2));
		// The kept splash is a path ending in /f/, digits, then 0 with an extension.
		assertTrue(SplashSp.getSplash().matches(".*/f/\\d+/0\\.\\w+"));
		Square.find(browser, R.id.download).performClick();
		AppHost.settle(500);
		// listFiles gives null for a missing folder, so both cases are checked: exactly one saved
		// file.
		File[] saved = new File(Utils.getDownloadPicPath()).listFiles();
		assertTrue(saved != null && saved.length == 1);
	}
}
