/*
 * Robolectric tests of setting one's avatar and homepage background from the album. pickFromAlbum
 * answers the activity's pending request for a result with a placeholder PNG written to the cache
 * directory. The avatar test walks from the homepage through personal information to user info and
 * picks the album menu item. It then runs the FileUploadService the app started and checks the
 * store's headface, the score and the app's current user. The background test goes through
 * UploadImageActivity and checks backpic.
 */
package com.solralix.x63.users;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import com.solralix.pictureselect.PictureDetail;
import com.solralix.service.FileUploadService;
import com.solralix.x63.AppHost;
import com.solralix.x63.PersonalInformationActivity;
import com.solralix.x63.R;
import com.solralix.x63.UploadImageActivity;
import com.solralix.x63.UserInfoActivity;
import com.solralix.x63.server.Placeholder;

/** One's avatar and homepage background: a picture from the album, uploaded, set on the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileImagesTest {

	@Before
	public void setUp() throws Exception {
		UsersHost.start();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/** The album's answer to the activity's request: one picture. */
	static void pickFromAlbum(Activity a) throws Exception {
		// The activity must already have started the album for a result; the shadow returns that
		// request so the reply goes back with the same intent.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(asked);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(Placeholder.png());
		out.close();
		PictureDetail pic = new PictureDetail();
		pic.setPath(file.getPath());
		pic.setSize(file.length());
		ArrayList<PictureDetail> list = new ArrayList<PictureDetail>();
		list.add(pic);
		// RESULT_OK with a picture_list holding one PictureDetail, whose path and size describe
		// the written file, is what the activity reads as the user's choice.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("picture_list", list));
	}

	@Test
	public void theAvatarFromTheAlbumIsUploadedAndEarnsItsTask() throws Exception {
		Activity home = UsersHost.homepage("10000", "10000");
		Activity personal = UsersHost.clickAndFollow(home.findViewById(R.id.user_img));
		assertTrue(personal instanceof PersonalInformationActivity);
		final Activity info = UsersHost.clickAndFollow(personal.findViewById(R.id.personal_edit));
		assertTrue(info instanceof UserInfoActivity);
		assertTrue(UsersHost.waitFor(() -> UsersHost.text(info, R.id.id).equals("10000")));

		info.findViewById(R.id.headface).performClick();
		// Clicking the head face opens a context menu; here item id 2 is the album entry, while
		// UploadImageActivity uses 1.
		info.onContextItemSelected(new RoboMenuItem(2)); // my album
		pickFromAlbum(info);
		final Intent[] upload = new Intent[1];
		// The lambda keeps the started service intent in upload[0] so it can be run below, since
		// Robolectric records started services without running them.
		assertTrue(UsersHost.waitFor(() -> (upload[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& upload[0].getComponent().getClassName().equals(FileUploadService.class.getName())));
		// startCommand with flags 0 and start id 1 delivers the intent to the service, which
		// performs the upload to the test server.
		Robolectric.buildService(FileUploadService.class, upload[0]).create().startCommand(0, 1);
		final JSONObject me = UsersHost.server.getStore().user("10000");
		// The store's headface becomes a path beginning with f/ once the upload and the profile
		// update finish.
		assertTrue(UsersHost.waitFor(() -> me.optString("headface").startsWith("f/")));
		// 120 points before plus 20 for the image give 140; backpic stays absent, so only the
		// avatar changed.
		assertEquals(120 + 20, me.getInt("score"));
		assertFalse(me.has("backpic"));
		assertTrue(UsersHost.waitFor(() -> com.solralix.x63.SolraLixDragonApp.user.getHeadimage().contains(me.getString("headface"))));
		// an uploaded-files broadcast from another app does not change the avatar
		String mine = me.getString("headface");
		com.solralix.x63.entity.XFile other = new com.solralix.x63.entity.XFile();
		// Takes the last stored file id that is not part of the avatar path, so the broadcast
		// names a file this change did not produce.
		for (String mid : UsersHost.server.getStore().files.keySet()) {
			if (!mine.contains(mid)) {
				other.setMid(mid);
			}
		}
		ArrayList<com.solralix.x63.entity.XFile> files = new ArrayList<com.solralix.x63.entity.XFile>();
		files.add(other);
		// Sent from another app's context as an ordered broadcast; settle(1000) gives any receiver
		// time to act before the headface is checked again.
		AppHost.otherApp().sendOrderedBroadcast(new Intent("com.solralix.xingji.alluploaded").putExtra("files", files), null);
		AppHost.settle(1000);
		assertEquals(mine, me.getString("headface"));
	}

	@Test
	public void theHomepageBackgroundFromTheAlbumIsSet() throws Exception {
		Activity home = UsersHost.homepage("10000", "10000");
		// The background image on the own homepage opens UploadImageActivity.
		final Activity upload = UsersHost.clickAndFollow(home.findViewById(R.id.background_image));
		assertTrue(upload instanceof UploadImageActivity);
		// The short settle lets the activity finish starting before its menu item is selected.
		AppHost.settle(200);
		upload.onContextItemSelected(new RoboMenuItem(1)); // my album
		pickFromAlbum(upload);
		final JSONObject me = UsersHost.server.getStore().user("10000");
		// The test runs no FileUploadService here; the album answer alone brings the picture to
		// the store's backpic.
		assertTrue(UsersHost.waitFor(() -> me.optString("backpic").startsWith("f/")));
		assertEquals(120 + 20, me.getInt("score"));
		assertTrue(UsersHost.waitFor(() -> home.getString(R.string.set_bg_success).equals(UsersHost.lastToast())));
	}
}
