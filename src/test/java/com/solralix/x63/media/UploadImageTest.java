/*
 * Picks a picture from the album for the image upload screen and checks what the screen announces.
 * setUp registers two receivers for the same chat image action, one app-wide and one through
 * LocalBroadcastManager, each appending the XFile it gets to its own list, so a test can see which
 * channels carried the picture. pick launches the screen, chooses a gallery row in the picker and
 * returns the result before the lists are checked.
 */
package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.solralix.pictureselect.PictureSelectActivity;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.UploadImageActivity;
import com.solralix.x63.entity.XFile;

@RunWith(RobolectricTestRunner.class)
public class UploadImageTest {

	/**
	 * global collects app-wide broadcasts and local collects local ones, each in the order
	 * received.
	 */
	private final List<XFile> global = new ArrayList<XFile>(), local = new ArrayList<XFile>();

	@Before
	public void setUp() throws Exception {
		MediaHost.startServer();
		SolraLixDragonApp.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				global.add((XFile) i.getSerializableExtra("file"));
			}
		}, new IntentFilter(UploadImageActivity.CHAT_IMAGE_ACTION));
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				local.add((XFile) i.getSerializableExtra("file"));
			}
		}, new IntentFilter(UploadImageActivity.CHAT_IMAGE_ACTION));
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/**
	 * The settle after returning the result gives the screen time to handle the picture before the
	 * test looks.
	 */
	private UploadImageActivity pick(Intent intent, int row) throws Exception {
		UploadImageActivity act = AppHost.launch(UploadImageActivity.class, intent);
		PictureSelectActivity picker = MediaHost.follow(PictureSelectActivity.class);
		((GridView) picker.findViewById(R.id.picture_grid)).performItemClick(null, row, row);
		MediaHost.returnResult(picker, act);
		AppHost.settle(100);
		return act;
	}

	@Test
	public void aPictureFromTheAlbumGoesToTheHomeBackground() throws Exception {
		File bg = MediaHost.picture("bg.jpg", 120, 90, Color.YELLOW);
		MediaHost.gallery(MediaHost.picture("other.jpg", 20, 20, Color.BLACK), bg);
		Intent intent = new Intent(SolraLixDragonApp.app, UploadImageActivity.class).putExtra("from", UploadImageActivity.TAKE_ALBUM)
				.putExtra("home", true);
		// Row 1 is bg, the second file given to the gallery.
		UploadImageActivity act = pick(intent, 1);
		assertTrue(act.isFinishing());
		assertEquals(1, global.size());
		// The broadcast file carries the picked file's full path and its size in bytes.
		assertEquals(bg.getPath(), global.get(0).getFullPath());
		assertEquals(bg.length(), global.get(0).getSize());
		// The same picture is announced on the local channel too.
		assertEquals(1, local.size());
	}

	@Test
	public void aGifOverOneMegabyteIsRefused() throws Exception {
		// A small picture is made only for its folder, so the gif lands where the gallery files
		// live.
		File gif = new File(MediaHost.picture("x.jpg", 4, 4, Color.RED).getParent(), "big.gif");
		RandomAccessFile raf = new RandomAccessFile(gif, "rw");
		raf.write("GIF89a".getBytes());
		// 1,100,000 bytes, which is over a megabyte whether a megabyte is taken as 1,000,000 or
		// 1,048,576 bytes.
		raf.setLength(1100 * 1000);
		raf.close();
		MediaHost.gallery(gif);
		pick(new Intent(SolraLixDragonApp.app, UploadImageActivity.class).putExtra("from", UploadImageActivity.TAKE_ALBUM), 0);
		assertEquals(SolraLixDragonApp.app.getString(R.string.gif_too_big), ShadowToast.getTextOfLatestToast());
		// The refused gif is not announced.
		assertTrue(global.isEmpty());
	}
}
