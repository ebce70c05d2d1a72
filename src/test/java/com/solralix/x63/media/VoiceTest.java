/*
 * Records voice comments on a video post's screen and checks what the local test server received.
 * press starts recording and writes a nine-byte clip into the file the activity named; the lift, a
 * real sleep or the main looper's clock decides how long the recording lasts. Started services are
 * run by hand so the upload goes out, and uploadedVoice and comments then find the file and the
 * comments on the server.
 */
package com.solralix.x63.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.solralix.x63.AppHost;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.VoiceBaseActivity;
import com.solralix.x63.server.Store;
import com.solralix.x63.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	private Store store;
	/** The comment requests the post's screen sent (comment/add.json, the posts area's path). */
	@Before
	public void setUp() throws Exception {
		store = MediaHost.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** Presses the record button; the microphone writes the clip. */
	private File press(ContentActivity act) throws Exception {
		// The press must come first: the activity names its clip file when recording starts.
		PublishPhotoTest.touch(act.findViewById(R.id.comment), MotionEvent.ACTION_DOWN);
		Field f = VoiceBaseActivity.class.getDeclaredField("filename");
		f.setAccessible(true);
		File clip = new File(Utils.getBaseFilePath(), (String) f.get(act));
		FileOutputStream out = new FileOutputStream(clip);
		// Nine bytes, the size the upload check below expects.
		out.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 7, 7, 7 });
		out.close();
		return clip;
	}

	private JSONObject uploadedVoice() {
		for (JSONObject f : store.files.values()) {
			// A voice file is one of mtype 400 whose bytes reached the server; the first match is
			// returned and null if none.
			if (f.optInt("mtype") == 400 && store.fileBytes.containsKey(f.optString("mid"))) {
				return f;
			}
		}
		return null;
	}

	/** The voice comments the server holds. */
	private List<JSONObject> comments() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : store.list("comments")) {
			// Only comments of ctype 400 are voice comments.
			if (c.optInt("ctype") == 400) {
				out.add(c);
			}
		}
		return out;
	}

	@Test
	public void aHeldClipIsUploadedAndSentAsAVoiceComment() throws Exception {
		ContentActivity content = MediaHost.openVideoPost("10002", 0);
		press(content);
		// A real sleep of 2.3 s between press and lift, long enough to be kept.
		Thread.sleep(2300);
		PublishPhotoTest.touch(content.findViewById(R.id.comment), MotionEvent.ACTION_UP);
		// The upload runs in a started service, which the test must run itself.
		MediaHost.runStartedServices();
		assertTrue(MediaHost.waitFor(() -> comments().size() == 1));
		JSONObject voice = uploadedVoice();
		assertEquals(9, store.fileBytes.get(voice.getString("mid")).length);
		// A voice comment's content is the id of the uploaded clip.
		assertEquals(voice.getString("mid"), comments().get(0).getString("content"));
	}

	@Test
	public void aShortClipIsRefusedAndSixtySecondsEndTheRecordingAndSendIt() throws Exception {
		ContentActivity content = MediaHost.openVideoPost("10002", 0);
		press(content);
		// Lifting at once gives a clip too short, refused with comment_long.
		PublishPhotoTest.touch(content.findViewById(R.id.comment), MotionEvent.ACTION_UP);
		assertEquals(SolraLixDragonApp.app.getString(R.string.comment_long), ShadowToast.getTextOfLatestToast());
		MediaHost.runStartedServices();
		AppHost.settle(200);
		// Even with services run, nothing was sent.
		assertTrue(comments().isEmpty());

		press(content);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		// After 51 s the microphone status is still showing, so recording goes on.
		assertEquals(View.VISIBLE, content.findViewById(R.id.mic_status).getVisibility());
		// 10 more seconds bring the total to 61 s, past the 60 s limit, so recording ends and the
		// clip is sent without a lift.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		MediaHost.runStartedServices();
		assertTrue(MediaHost.waitFor(() -> comments().size() == 1));
		// The finger lifted after that end sends no second comment.
		PublishPhotoTest.touch(content.findViewById(R.id.comment), MotionEvent.ACTION_UP);
		MediaHost.runStartedServices();
		AppHost.settle(200);
		assertEquals(1, comments().size());
	}
}
