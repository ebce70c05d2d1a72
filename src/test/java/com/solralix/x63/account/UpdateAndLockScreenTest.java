/*
 * Tests the update prompt and the lock screen against a local FanServer, reading Robolectric's
 * records of started activities and services. The update test runs the app's user-data start
 * twice: first with no update stored, then with one whose file was uploaded to the store. It
 * follows that prompt down to the installer intent. The lock-screen test switches the service on
 * from its editor page, drives it with screen-off broadcasts, then switches it off and checks that
 * screen-off no longer shows the lock.
 */
package com.solralix.x63.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.solralix.service.LockScreenActivity;
import com.solralix.service.LockScreenService;
import com.solralix.x63.AppHost;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.download.IGDialogDownloadNoBackground;
import com.solralix.x63.entity.Version;
import com.solralix.x63.http.Constants;
import com.solralix.x63.server.FanServer;
import com.solralix.x63.utils.Utils;

/** The update check and the star lock screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndLockScreenTest {

	/**
	 * Local server whose store holds uploaded files and the updates setting.
	 */
	private FanServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		AccountHost.freshUser();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	/**
	 * A newer version on the server brings up the update prompt when the main screen starts its
	 * user-data work (SquareActivity.onCreate: startInitAboutUserInfos); without one, nothing shows.
	 * 立即更新 downloads the update's file and hands it to the installer.
	 */
	@Test
	public void theUpdateCheckPromptsOnlyForANewerVersionAndInstallsIt() throws Exception {
		// With no update in the store, the check ends without starting anything, which the 1500 ms
		// settle gives it time to show.
		SolraLixDragonApp.startInitAboutUserInfos();
		AppHost.settle(1500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// an admin uploads the new version's file and stores the update
		final byte[] apk = "PK\3\4 x63 2.1.0".getBytes("UTF-8");
		// The upload returns a record whose mid the update entry below refers to.
		String mid = server.getStore().addFile(0, "apk", "10001", apk).getString("mid");
		// Updates are keyed by package name, so this entry applies to this app; version 2.1.0 is
		// then treated as newer.
		server.getStore().settings.put("updates", new JSONObject().put(Constants.PACKAGENAME,
				new JSONObject().put("version", "2.1.0").put("desc", "修复若干问题").put("mid", mid)));
		SolraLixDragonApp.startInitAboutUserInfos();
		// This time the check starts the prompt activity within 5000 ms.
		Activity prompt = AccountHost.next(5000).get();
		assertTrue(prompt instanceof IGDialogDownloadNoBackground);
		// The prompt gets the Version through its intent; its title and description come from the
		// stored entry.
		Version v = (Version) prompt.getIntent().getSerializableExtra("version");
		assertEquals(2, v.getStatus());
		assertEquals("发现新版本 2.1.0", ((TextView) prompt.findViewById(R.id.update_title)).getText().toString());
		assertEquals("修复若干问题", ((TextView) prompt.findViewById(R.id.update_desc)).getText().toString());
		// Accepting downloads the file and then starts an install intent.
		prompt.findViewById(R.id.update_ok).performClick();
		final Intent[] install = new Intent[1];
		assertTrue(AppHost.waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file handed to the installer must hold exactly the uploaded bytes.
		assertArrayEquals(apk, java.nio.file.Files.readAllBytes(new java.io.File(install[0].getData().getPath()).toPath()));
		assertTrue(prompt.isFinishing());
	}

	/** Switched on, the lock screen shows the kept splash picture when the screen goes off; switched off, the service stops. */
	@Test
	public void theLockScreenShowsWhenTheScreenGoesOffWhileSwitchedOn() throws Exception {
		// The editor extra opens LockScreenActivity as its settings page rather than as the lock
		// itself.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class).putExtra("editor", true);
		Activity setting = AppHost.launch(LockScreenActivity.class, open);
		CheckBox enable = (CheckBox) setting.findViewById(R.id.lock_enable);
		enable.performClick();
		// Switching on only records a service start under Robolectric, so the service is built and
		// started by hand below.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1);
		// the splash picture the app keeps (160x90 here)
		File kept = new File(Utils.getResPath(), SolraLixDragonApp.splash + "_" + Constants.PID);
		kept.getParentFile().mkdirs();
		Files.copy(SolraLixDragonApp.app.getAssets().open("cover_63.png"), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);

		// Screen off is broadcast to the app, and the running service answers by starting the lock
		// activity.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppHost.settle(200);
		Activity lock = AccountHost.next(3000).get();
		assertTrue(lock instanceof LockScreenActivity);
		// The clock shows two-digit hours and minutes.
		assertTrue(((TextView) lock.findViewById(R.id.lock_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		// A width of 160 shows that the lock displays the kept picture.
		assertEquals(160, ((ImageView) lock.findViewById(R.id.lock_image)).getDrawable().getIntrinsicWidth());
		lock.findViewById(R.id.lock_unlock).performClick();
		assertTrue(lock.isFinishing());

		enable.performClick();
		Intent stopped;
		// Stopped services are drained until the lock service turns up, skipping any other stops
		// in the queue.
		do {
			stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		} while (stopped != null && !stopped.getComponent().getClassName().equals(LockScreenService.class.getName()));
		assertTrue(stopped != null);
		// The stop was only recorded, so the service is destroyed by hand; another screen-off must
		// then start nothing.
		service.destroy();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppHost.settle(200);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
