/*
 * Tests, as user 10002, the own-album screen UserAlbumsActivity and the photo viewer
 * MusicAlbumsActivity. Photos are added from the gallery picker and the camera, and the viewer is
 * used to page, save, preview as wallpaper and delete. store and me point at MediaHost's server
 * store and 10002's record there. grid lays out the thumbnail grid so that its child cells exist,
 * and openOwnAlbum waits until the grid holds one cell more than albumLength. The server is
 * stopped after each test.
 */
package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.solralix.pictureselect.PictureSelectActivity;
import com.solralix.x63.AppHost;
import com.solralix.x63.MusicAlbumsActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.UserAlbumsActivity;
import com.solralix.x63.server.Store;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * The server store that MediaHost started for this test.
	 */
	private Store store;
	/**
	 * The JSON record of 10002 in the store; the album, albumVersion and albumLength are checked
	 * or set on it.
	 */
	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		store = MediaHost.startServer();
		MediaHost.signIn("10002");
		me = store.user("10002");
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	private GridView grid(UserAlbumsActivity act) {
		GridView grid = (GridView) act.findViewById(R.id.albums_thumbs);
		// Without a layout pass the GridView makes no children, and getChildAt would return null.
		MediaHost.layout(grid);
		return grid;
	}

	private UserAlbumsActivity openOwnAlbum() throws Exception {
		final UserAlbumsActivity act = AppHost.launch(UserAlbumsActivity.class, new Intent(SolraLixDragonApp.app, UserAlbumsActivity.class));
		// One cell more than the photos: child 0 is the cell that opens the add menu. An empty
		// album shows 1 cell, after two picked photos 3, and after the camera shot 4.
		assertTrue(MediaHost.waitFor(() -> grid(act).getAdapter().getCount() == 1 + me.optInt("albumLength")));
		return act;
	}

	@Test
	public void photosFromTheAlbumAndTheCameraAreAddedToTheOwnAlbum() throws Exception {
		// Two pictures in the fake MediaStore, 40x40 red and 50x40 blue, for the picker to list.
		MediaHost.gallery(MediaHost.picture("p1.jpg", 40, 40, Color.RED), MediaHost.picture("p2.jpg", 50, 40, Color.BLUE));
		final UserAlbumsActivity act = openOwnAlbum();
		grid(act).getChildAt(0).findViewById(R.id.thumb_item).performClick();
		// Menu item 2 leads to the picture picker; item 1, used further down, leads to the camera.
		act.onContextItemSelected(new RoboMenuItem(2));
		PictureSelectActivity picker = MediaHost.follow(PictureSelectActivity.class);
		GridView pics = (GridView) picker.findViewById(R.id.picture_grid);
		// Picks the first two gallery pictures by position and id, then confirms them with the
		// done button.
		pics.performItemClick(null, 0, 0);
		pics.performItemClick(null, 1, 1);
		picker.findViewById(R.id.picture_done).performClick();
		// Robolectric does not deliver activity results itself, so the picker's result is handed
		// back to the album by hand.
		MediaHost.returnResult(picker, act);
		assertTrue(MediaHost.waitFor(() -> grid(act).getAdapter().getCount() == 3));
		assertEquals(2, me.getJSONArray("album").length());
		// After the first upload the album version is 1, while the two mids are in the album
		// array.
		assertEquals(1, me.getInt("albumVersion"));

		grid(act).getChildAt(0).findViewById(R.id.thumb_item).performClick();
		act.onContextItemSelected(new RoboMenuItem(1));
		// The fake camera writes a 60x40 green JPEG to the EXTRA_OUTPUT path and answers
		// RESULT_OK.
		MediaHost.shoot(act, Color.GREEN);
		// The app uploads the shot through a service it starts; running the started services is
		// what lets the fourth cell appear.
		MediaHost.runStartedServices();
		assertTrue(MediaHost.waitFor(() -> grid(act).getAdapter().getCount() == 4));
		assertEquals(3, me.getJSONArray("album").length());
	}

	@Test
	public void theViewerSwipesSavesSetsTheWallpaperAndDeletes() throws Exception {
		for (int c : new int[] { Color.RED, Color.GREEN, Color.BLUE }) {
			// On the first pass the album array is created if it is missing; each pass then stores
			// a 30x30 PNG and appends its mid.
			me.put("album", me.optJSONArray("album") == null ? new org.json.JSONArray() : me.getJSONArray("album"));
			me.getJSONArray("album").put(store.addFile(300, "png", "10002", java.nio.file.Files.readAllBytes(MediaHost.picture("a" + c + ".png", 30, 30, c).toPath())).getString("mid"));
		}
		// The second and third mids are kept so the delete can be checked against them.
		final String second = me.getJSONArray("album").getString(1), third = me.getJSONArray("album").getString(2);
		// Tells the screen that three photos exist, so openOwnAlbum waits for 4 cells.
		me.put("albumVersion", 4);
		me.put("albumLength", 3);
		UserAlbumsActivity albums = openOwnAlbum();
		// Child 2 is the second photo, because child 0 is the add cell; hence the viewer opens at
		// "2/3".
		grid(albums).getChildAt(2).findViewById(R.id.thumb_item).performClick();
		final MusicAlbumsActivity viewer = MediaHost.follow(MusicAlbumsActivity.class);
		final TextView tip = (TextView) viewer.findViewById(R.id.tip);
		assertEquals("2/3", tip.getText().toString());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.vPager);
		// Pager index 2 is the third photo, so the tip reads "3/3".
		pager.setCurrentItem(2);
		assertEquals("3/3", tip.getText().toString());

		assertTrue(MediaHost.waitFor(() -> {
			// Each round lays the pager out again and waits until the current page has decoded its
			// bitmap, because saving needs the image.
			MediaHost.layout(pager);
			return ((ru.truba.touchgallery.GalleryWidget.GalleryViewPager) pager).mCurrentView.getImageBitmap() != null;
		}));
		// The directory on the mounted external storage where saved pictures land; after one save
		// it holds exactly one file.
		File saved = new File(Environment.getExternalStorageDirectory(), "ishDownload");
		viewer.findViewById(R.id.download).performClick();
		assertEquals(1, saved.list().length);
		viewer.findViewById(R.id.set_srceen_layout).performClick();
		// the preview of the page shown (WallpaperManager itself cannot be had under Robolectric 4.18 at sdk 35)
		assertEquals(android.view.View.VISIBLE, viewer.findViewById(R.id.wallpaper_container).getVisibility());
		assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.wallpaper_img)).getDrawable());

		// Back to pager index 1, the second photo, which the confirmed dialog deletes.
		pager.setCurrentItem(1);
		viewer.findViewById(R.id.del).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(MediaHost.waitFor(() -> me.getJSONArray("album").length() == 2));
		// The album goes from [first, second, third] to [first, third], so the third mid moves to
		// index 1.
		assertEquals(third, me.getJSONArray("album").getString(1));
		// The viewer stays at index 1, which now holds the third photo of two, so the tip reads
		// "2/2".
		assertTrue(MediaHost.waitFor(() -> "2/2".equals(tip.getText().toString())));
		assertTrue(!second.equals(me.getJSONArray("album").getString(0)));
	}
}
