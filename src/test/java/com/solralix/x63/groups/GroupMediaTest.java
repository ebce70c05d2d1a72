/*
 * Robolectric tests that send a sticker, a picture and a voice note in group 2001's chat as uid
 * 10000, plus a short voice note that must not be sent. Each test opens the chat through
 * GroupChatTest.open and triggers one kind of input. It then waits with GroupHost.until until the
 * newest stored "fmessages" record and the chat adapter's row 2 agree on id and ctype. The content
 * types asserted are 11000 for a sticker, 300 for a picture and 400 for a voice note. picture is
 * also used by GroupManageTest, and hold and uploadStarted serve the two voice tests.
 */
package com.solralix.x63.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.solralix.service.DownloadMotion;
import com.solralix.service.DownloadMotionThread;
import com.solralix.service.FileUploadService;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.TuanChatActivity;
import com.solralix.x63.UploadImageActivity;
import com.solralix.x63.emoji.MotionPageFragment;
import com.solralix.x63.entity.Letter;
import com.solralix.x63.entity.Sticker;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.Constants;
import com.solralix.x63.server.Store;

/** Group chat: a sticker, a picture and a voice note, as the owner of group 2001 sends them. */
@RunWith(RobolectricTestRunner.class)
public class GroupMediaTest {

	/**
	 * Every test starts GroupHost for uid 10000, the owner of group 2001, and stops it afterwards.
	 */
	@Before
	public void setUp() throws Exception {
		GroupHost.start("10000");
	}

	@After
	public void tearDown() throws Exception {
		GroupHost.stop();
	}

	/**
	 * Walks the whole "fmessages" list and keeps the final element, so it returns the last message
	 * in list order, or null when the list is empty.
	 */
	static JSONObject last() {
		JSONObject last = null;
		for (JSONObject m : GroupHost.store().list("fmessages")) {
			last = m;
		}
		return last;
	}

	/**
	 * Row indexes the adapter's groups, and the first letter of that group is returned. The chat
	 * opens with 2 rows (see the short voice note test), so row 2 is the first new message.
	 */
	static Letter shown(TuanChatActivity chat, int row) {
		return GroupChatTest.adapter(chat).getLetters().get(row).getLetters().get(0);
	}

	@Test
	public void aStickerFromTheDownloadedPack() throws Exception {
		// earlier, the free pack 1 was downloaded from the store (its detail page runs DownloadMotion)
		new DownloadMotionThread().call();
		// A one-element array lets the anonymous callback write the outcome. A failed download
		// leaves it false, so the wait below never ends early.
		final boolean[] done = new boolean[1];
		// A bare Activity, built and set up, gives DownloadMotion the context it needs.
		Activity store = Robolectric.buildActivity(Activity.class).setup().get();
		// Downloads pack "1" at the version Sticker reports for it; only onDownload matters here,
		// and onUpdate is ignored.
		new DownloadMotion(store, "1", Constants.PID, Sticker.getItemVersion("1"), new DownloadMotion.MotionCallback() {
			@Override
			public void onDownload(boolean ok) {
				done[0] = ok;
			}

			@Override
			public void onUpdate(boolean ok) {
			}
		}).download();
		GroupHost.until(() -> done[0]);

		final TuanChatActivity chat = GroupChatTest.open("2001");
		chat.findViewById(R.id.emoji_switcher).performClick();
		chat.findViewById(R.id.emoji_chooser).performClick();	// 表情
		ViewGroup packs = (ViewGroup) chat.findViewById(R.id.motion_chooser);
		// The pack chooser gives each pack icon the pack's aid as its view id, so id 1 is pack 1
		// once the icons have been added.
		GroupHost.until(() -> packs.findViewById(1) != null);
		packs.findViewById(1).performClick();
		final MotionPageFragment[] page = new MotionPageFragment[1];
		// Each poll idles the main looper 50 ms so the pager can lay out and attach its pages. It
		// then takes a MotionPageFragment whose view and grid adapter exist; getFragments can be
		// null, so an empty list is used in its place.
		GroupHost.until(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));	// the pager's layout
			for (Fragment f : chat.getSupportFragmentManager().getFragments() == null ? new java.util.ArrayList<Fragment>()
					: chat.getSupportFragmentManager().getFragments()) {
				if (f instanceof MotionPageFragment && f.getView() != null && grid(f).getAdapter() != null) {
					page[0] = (MotionPageFragment) f;
				}
			}
			return page[0] != null;
		});
		// Clicks the sticker at position 1 with id 1; no item view is needed for the click.
		grid(page[0]).performItemClick(null, 1, 1);
		// Waits for both the stored message and the chat's new row, since the send and the row
		// update finish separately.
		GroupHost.until(() -> last().getInt("ctype") == 11000 && shown(chat, 2).getId() == last().getInt("id"));
		JSONObject pack = GroupHost.store().find("stickers", "aid", "1");
		// The message content must be one of pack 1's items as the store lists them.
		assertTrue(Store.contains(pack.getJSONArray("items"), last().getString("content")));
		assertEquals("10000", last().getString("uid"));
		assertEquals(11000, shown(chat, 2).getCtype());
	}

	/**
	 * A page's view is either the GridView itself or a frame holding it as its first child.
	 */
	static GridView grid(Fragment f) {
		android.view.View v = f.getView();
		return (GridView) (v instanceof GridView ? v : ((ViewGroup) v).getChildAt(0));
	}

	/** A picture file on the phone. */
	static File picture(String name) throws Exception {
		// Writes a 64x48 bitmap of one colour as a JPEG at quality 90 into the app's cache dir,
		// replacing any file of the same name.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	@Test
	public void aPictureIsUploadedThenSent() throws Exception {
		final TuanChatActivity chat = GroupChatTest.open("2001");
		// the picture picker (UploadImageActivity) hands the chosen file on as an ordered broadcast
		XFile chosen = new XFile();
		chosen.setFullPath(picture("live.jpg").getPath());
		// The broadcast carries state START and the app's broadcast permission, as the picker
		// sends it; the chat uploads the file, then sends the message.
		chat.sendOrderedBroadcast(new Intent(UploadImageActivity.CHAT_IMAGE_ACTION).putExtra("state", UploadImageActivity.START)
				.putExtra("file", chosen), com.solralix.x63.SolraLixDragonApp.BROADCAST_PERMISSION);
		GroupHost.until(() -> GroupChatTest.adapter(chat).getCount() == 3 && shown(chat, 2).isUploaded());
		JSONObject m = last();
		assertEquals(300, m.getInt("ctype"));
		// The message content is the key the store filed the uploaded picture under.
		assertTrue(GroupHost.store().files.containsKey(m.getString("content")));
		assertEquals(m.getInt("id"), shown(chat, 2).getId());
		// others read it with its picture
		JSONObject seen = GroupHost.get("ftuan/messages.json?ftid=2001&id=0&size=30&pmtfs=300-550").getJSONObject("attachment")
				.getJSONArray("list").getJSONObject(0);
		// A reader sees the picture: the first listed message's photo data refers to the same
		// uploaded file.
		assertTrue(seen.getJSONObject("photo").toString().contains(m.getString("content")));
		// the same broadcast from another app is not taken
		AppHost.otherApp().sendOrderedBroadcast(new Intent(UploadImageActivity.CHAT_IMAGE_ACTION).putExtra("state", UploadImageActivity.START)
				.putExtra("file", chosen), null);
		// After settling, the count is still 3: the unpermitted broadcast added no row.
		AppHost.settle(500);
		assertEquals(3, GroupChatTest.adapter(chat).getCount());
	}

	/** Holds the voice button for the time given, as a finger would. */
	static void hold(TuanChatActivity chat, long millis) throws Exception {
		// The voice button is the view with id comment.
		android.view.View button = chat.findViewById(R.id.comment);
		long t = SystemClock.uptimeMillis();
		// Down and up share the same downTime t, and the up event is stamped t + millis. The real
		// sleep between them spans the hold, and the final idle runs whatever the release posted.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(millis);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The upload the chat asked for, if any. */
	static Intent uploadStarted() {
		// Drains the queue of started services and returns the first FileUploadService intent.
		// Services drained before it are lost for later calls, and null means no upload was asked
		// for.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(FileUploadService.class.getName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void aVoiceNoteIsRecordedUploadedAndSent() throws Exception {
		final TuanChatActivity chat = GroupChatTest.open("2001");
		// 2200 ms is past the two seconds below which a note is not sent.
		hold(chat, 2200);
		Intent upload = uploadStarted();
		XFile clip = (XFile) upload.getSerializableExtra("file");
		// what the microphone wrote
		FileOutputStream out = new FileOutputStream(clip.getFullPath());
		out.write("#!AMR\n0123456789".getBytes());
		out.close();
		// Robolectric does not run started services on its own, so the service is built from the
		// intent and its start command is called directly.
		Robolectric.buildService(FileUploadService.class, upload).create().startCommand(0, 1);
		GroupHost.until(() -> GroupChatTest.adapter(chat).getCount() == 3 && shown(chat, 2).isUploaded());
		assertEquals(400, last().getInt("ctype"));
		assertEquals(400, shown(chat, 2).getCtype());
		assertEquals(last().getInt("id"), shown(chat, 2).getId());
	}

	@Test
	public void aVoiceNoteOfUnderTwoSecondsIsNotSent() throws Exception {
		TuanChatActivity chat = GroupChatTest.open("2001");
		// A 300 ms hold yields the comment_long toast, no upload request and no new row.
		hold(chat, 300);
		assertEquals(chat.getString(R.string.comment_long), ShadowToast.getTextOfLatestToast());
		assertNull(uploadStarted());
		assertEquals(2, GroupChatTest.adapter(chat).getCount());
	}

}
