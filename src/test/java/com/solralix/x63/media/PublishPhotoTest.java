/*
 * Publishes a photo post with a recorded voice note and checks the refusals for a clip that is too
 * short and for a missing title. The recording is simulated: a touch-down on the record button
 * starts it, the test writes bytes into the file the activity named, and a touch-up after a real
 * sleep ends it, so the held time decides whether the clip is kept. touch and hold are
 * package-visible and are reused by VoiceTest.
 */
package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.solralix.pictureselect.PictureSelectActivity;
import com.solralix.x63.AppHost;
import com.solralix.x63.PublishPhotoActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.VoiceBaseActivity;
import com.solralix.x63.server.Store;
import com.solralix.x63.service.UploadDeamonService;
import com.solralix.x63.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class PublishPhotoTest {

	private Store store;

	@Before
	public void setUp() throws Exception {
		// The account signs in before any screen opens, and binding to the upload service is
		// allowed because publishing goes through it.
		store = MediaHost.startServer();
		MediaHost.signIn("10002");
		MediaHost.bindable(UploadDeamonService.class);
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at (1, 1) with the same down and event time; only the action
		// differs between press and lift.
		MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
		v.dispatchTouchEvent(e);
		// Obtained events come from a shared pool, so each is returned once it has been
		// dispatched.
		e.recycle();
	}

	/** Holds the button for the time given while the microphone writes the clip. */
	static void hold(VoiceBaseActivity act, View button, long millis) throws Exception {
		touch(button, MotionEvent.ACTION_DOWN);
		// The activity's private filename names the clip file it records to; it is read after the
		// press, once recording has begun.
		Field f = VoiceBaseActivity.class.getDeclaredField("filename");
		f.setAccessible(true);
		FileOutputStream out = new FileOutputStream(new File(Utils.getBaseFilePath(), (String) f.get(act)));
		// Ten bytes, an AMR-style header and four data bytes, so the upload has a non-empty file.
		out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4 });
		out.close();
		// A real sleep, so the held time passes between press and lift.
		Thread.sleep(millis);
		touch(button, MotionEvent.ACTION_UP);
	}

	/**
	 * Launching with "from" 1 leads straight to the picture picker, where row 0 is the only
	 * gallery picture.
	 */
	private PublishPhotoActivity pickPhoto() throws Exception {
		MediaHost.gallery(MediaHost.picture("stage.jpg", 80, 60, Color.GREEN));
		Intent intent = new Intent(SolraLixDragonApp.app, PublishPhotoActivity.class).putExtra("from", 1);
		PublishPhotoActivity act = AppHost.launch(PublishPhotoActivity.class, intent);
		PictureSelectActivity picker = MediaHost.follow(PictureSelectActivity.class);
		((GridView) picker.findViewById(R.id.picture_grid)).performItemClick(null, 0, 0);
		MediaHost.returnResult(picker, act);
		return act;
	}

	@Test
	public void aPhotoWithAVoiceNoteIsPublishedOnTheBoardAndEarnsScore() throws Exception {
		final PublishPhotoActivity act = pickPhoto();
		hold(act, act.findViewById(R.id.comment), 2300);
		// 2300 ms held is shown as 2", in whole seconds.
		assertEquals("2\"", ((Button) act.findViewById(R.id.content_voice)).getText().toString());
		((EditText) act.findViewById(R.id.title)).setText("现场直拍");
		final int score = store.user("10002").getInt("score");
		act.findViewById(R.id.publish).performClick();
		// The screen closes at once after publish; the post itself arrives later, which is why the
		// score is polled below.
		assertTrue(act.isFinishing());
		assertTrue(MediaHost.waitFor(() -> store.user("10002").getInt("score") > score));
		List<JSONObject> posts = store.list("posts");
		JSONObject post = posts.get(posts.size() - 1);
		assertEquals("现场直拍", post.getString("title"));
		// The tag was not chosen by the test; the screen sets it on its own.
		assertEquals("饭堂", post.getString("tag"));
		assertEquals(1, post.getJSONArray("photos").length());
		// The voice note is stored as a file of mtype 400.
		assertEquals(400, store.files.get(post.getJSONArray("myVoices").getString(0)).getInt("mtype"));
		// The signed-in user's score rises by exactly 5.
		assertTrue(MediaHost.waitFor(() -> SolraLixDragonApp.user.getScore() == score + 5));
	}

	@Test
	public void aShortClipAndAMissingTitleAreRefused() throws Exception {
		PublishPhotoActivity act = pickPhoto();
		// 300 ms is too short and is refused with comment_long.
		hold(act, act.findViewById(R.id.comment), 300);
		assertEquals(SolraLixDragonApp.app.getString(R.string.comment_long), ShadowToast.getTextOfLatestToast());
		int posts = store.list("posts").size();
		act.findViewById(R.id.publish).performClick();
		assertEquals(SolraLixDragonApp.app.getString(R.string.photo_title), ShadowToast.getTextOfLatestToast());
		// Gives any request a moment, then checks that the refused publish stored no post.
		AppHost.settle(300);
		assertEquals(posts, store.list("posts").size());
	}
}
