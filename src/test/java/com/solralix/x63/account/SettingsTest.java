/*
 * Drives the settings screens reached from the square through Robolectric, against a local
 * FanServer. Each check looks at the screen and also at what the server's store or the app's
 * statics hold afterwards. setUp starts the server and makes a fresh user before every test, and
 * tearDown stops the server. openSettings is the shared path: it opens the square's menu, taps the
 * settings row and follows the two activities that start, returning them as settings then more.
 * Assertions that depend on background work poll through AccountHost.waitFor instead of asserting
 * at once.
 */
package com.solralix.x63.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solralix.local.NightModeSp;
import com.solralix.local.SkinSp;
import com.solralix.x63.AboutActivity;
import com.solralix.x63.AppHost;
import com.solralix.x63.FeedbackActivity;
import com.solralix.x63.R;
import com.solralix.x63.SettingActivity;
import com.solralix.x63.SettingMoreActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.fragments.HelpFragment;
import com.solralix.x63.http.task.SplashTask;
import com.solralix.x63.server.FanServer;
import com.solralix.x63.utils.Utils;

/** The settings screens: night mode, cache, feedback, about and help, the own splash, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Handle returned by AppHost.startServer, used to read and edit the server-side store
	 * (feedbacks, users) that the screens talk to.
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

	/** The square's settings: night mode stays on, a chosen skin stays chosen, clearing the cache empties it. */
	@Test
	public void nightModeSkinAndClearingTheCacheFromTheSquaresSettings() throws Exception {
		// Night mode starts off, so the first click on the checkbox is known to turn it on.
		NightModeSp.setNightMode(false);
		Activity square = square();
		// Index 1 is the SettingMoreActivity page, which holds the night mode, skin and cache
		// rows.
		Activity more = openSettings(square)[1];
		((CheckBox) more.findViewById(R.id.night_mode)).performClick();
		assertTrue(NightModeSp.getNightMode());
		// Opening the settings again builds a new page, so a checked box here shows the choice was
		// read back rather than kept by the old view.
		Activity again = openSettings(square)[1];
		assertTrue(((CheckBox) again.findViewById(R.id.night_mode)).isChecked());
		((CheckBox) again.findViewById(R.id.night_mode)).performClick();
		// The second click turns it off again, leaving night mode as the test found it.
		assertFalse(NightModeSp.getNightMode());

		again.findViewById(R.id.skin_color).performClick();
		// The skin picker is the activity the skin row starts, followed within 3000 ms.
		GridView skins = (GridView) AppHost.follow(3000).findViewById(R.id.skin_grid);
		// Position 4 is passed both as the position and as the id.
		skins.performItemClick(skins.getAdapter().getView(4, null, skins), 4, 4);
		// Called before the static SKIN_RED, SKIN_GREEN and SKIN_BLUE fields are read; its return
		// value is not used.
		SkinSp.getSkinsp();
		// Comparing packed Color.rgb ints checks all three channels at once: the fifth skin must
		// be 46, 204, 113.
		assertEquals(Color.rgb(46, 204, 113), Color.rgb(SkinSp.SKIN_RED, SkinSp.SKIN_GREEN, SkinSp.SKIN_BLUE));
		// Only the chosen cell shows its selected mark: position 4 is visible and position 0 is
		// gone.
		assertEquals(View.VISIBLE, skins.getAdapter().getView(4, null, skins).findViewById(R.id.skin_selected).getVisibility());
		assertEquals(View.GONE, skins.getAdapter().getView(0, null, skins).findViewById(R.id.skin_selected).getVisibility());

		// An empty file is placed in the cache folder; mkdirs makes the folder in case the fresh
		// environment has none yet.
		File cached = new File(Utils.getCachePath(), "old.json");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		// Clearing asks for confirmation, and only the dialog's positive button starts it.
		again.findViewById(R.id.setting_clearcache).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The file is removed in the background, so the test polls until it is gone.
		assertTrue(AccountHost.waitFor(() -> !cached.exists()));
	}

	/** Feedback: empty is refused on the screen; sent, the server holds it. About and help open. */
	@Test
	public void feedbackReachesTheServerAndAboutAndHelpOpen() throws Exception {
		// Index 0 is SettingActivity itself, which holds the feedback, about, help and account
		// rows.
		Activity settings = openSettings(square())[0];
		settings.findViewById(R.id.feedback).performClick();
		// The next started activity is kept as a controller so the test can later check whether it
		// finished.
		ActivityController<? extends Activity> fb = AccountHost.next(3000);
		assertTrue(fb.get() instanceof FeedbackActivity);
		// Sending with empty content must only show the comment_null toast.
		fb.get().findViewById(R.id.feedback_send).performClick();
		assertEquals(settings.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		((EditText) fb.get().findViewById(R.id.feedback_content)).setText("夜间模式下图片太暗了");
		((EditText) fb.get().findViewById(R.id.feedback_contact)).setText("263000999");
		fb.get().findViewById(R.id.feedback_send).performClick();
		// With content and contact filled in, the screen finishes once the send completes, and
		// that is the signal the server has the entry.
		assertTrue(AccountHost.waitFor(AccountHost.finished(fb.get())));
		JSONObject saved = server.getStore().list("feedbacks").get(0);
		assertEquals("夜间模式下图片太暗了", saved.getString("content"));
		// The stored entry keeps the typed content and is tied to the signed-in user's id.
		assertEquals(SolraLixDragonApp.myuserid, saved.getString("uid"));

		settings.findViewById(R.id.copyright).performClick();
		Activity about = AccountHost.next(3000).get();
		assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().startsWith(settings.getString(R.string.app_name)));
		settings.findViewById(R.id.help_layout).performClick();
		ActivityController<? extends Activity> help = AccountHost.next(3000);
		assertTrue(help.get() instanceof StubActivity);
		// Help is not its own activity: StubActivity hosts the fragment class named in the
		// fragmentclass extra.
		assertEquals(HelpFragment.class, help.get().getIntent().getSerializableExtra("fragmentclass"));
	}

	/** A user with right 310 locks his own splash on the server; others never see the row and the server refuses them. */
	@Test
	public void ownSplashLockNeedsTheRightAndLoggingOutLeavesAnAnonymousUser() throws Exception {
		// The test edits and reads this server record directly, and the later splashLock checks
		// rely on the server writing to this same object.
		JSONObject me = server.getStore().user(SolraLixDragonApp.myuserid);
		me.put("hasregist", 1);
		Activity square = square();
		Activity settings = openSettings(square)[0];
		// A registered user without right 310 does not see the custom splash row.
		assertEquals(View.GONE, settings.findViewById(R.id.custom_splash).getVisibility());
		// The lock flag is reset so that the later wait on it can only pass after the server
		// accepts a lock.
		SolraLixDragonApp.isAppImgLock = false;
		// A one-element array lets the lambda hand back its Boolean; null means no answer has come
		// yet.
		final Boolean[] refused = new Boolean[1];
		// The lock is requested directly, bypassing the hidden row, to show that the server itself
		// refuses: the callback gets false and no splashLock is written.
		new SplashTask.LockSplashTask(result -> refused[0] = result, true).execute(null, null);
		assertTrue(AccountHost.waitFor(() -> refused[0] != null));
		assertFalse(refused[0]);
		assertFalse(me.has("splashLock"));

		// The right is given on both sides, fcodes on the server record and the in-memory user's
		// rights, so the screen and the server agree.
		me.put("fcodes", new JSONArray().put(310));
		SolraLixDragonApp.user.setHasRegist(1);
		SolraLixDragonApp.user.getRights().add(310);
		// The page is opened again so that it reads the new rights.
		settings = openSettings(square)[0];
		assertEquals(View.VISIBLE, settings.findViewById(R.id.custom_splash).getVisibility());
		CheckBox custom = (CheckBox) settings.findViewById(R.id.custom);
		// The click sends the lock; the flag turns true once the server accepts it, and the record
		// then holds splashLock 1.
		custom.performClick();
		assertTrue(AccountHost.waitFor(() -> SolraLixDragonApp.isAppImgLock));
		assertEquals(1, me.getInt("splashLock"));
		assertTrue(custom.isChecked());

		// The old id is kept to prove that logging out replaces the user with a different one.
		String registered = SolraLixDragonApp.myuserid;
		settings.findViewById(R.id.login_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView userId = (TextView) settings.findViewById(R.id.user_id);
		// Logging out completes in the background: the shown id empties and myuserid changes to a
		// new, unregistered user.
		assertTrue(AccountHost.waitFor(() -> userId.getText().length() == 0 && !registered.equals(SolraLixDragonApp.myuserid)));
		assertEquals(0, SolraLixDragonApp.user.getHasRegist());
		assertEquals(settings.getString(R.string.login), ((TextView) settings.findViewById(R.id.login_logout)).getText().toString());
	}

	/**
	 * Launches the square through AppHost, which is where every settings path starts.
	 */
	private static Activity square() {
		return AppHost.launch(SquareActivity.class, new Intent(RuntimeEnvironment.getApplication(), SquareActivity.class));
	}

	/** The mine page's settings row: SettingActivity, which opens its "more" page over itself at once (second). */
	private static Activity[] openSettings(Activity square) throws Exception {
		square.findViewById(R.id.square_menu).performClick();
		// Activities started so far are cleared, so the two follows below pick up only what the
		// settings row starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		square.findViewById(R.id.square_mine_set).performClick();
		// SettingActivity starts first and opens the more page itself, so two follows in this
		// order give settings then more.
		Activity settings = AppHost.follow(3000);
		Activity more = AppHost.follow(3000);
		assertTrue(settings instanceof SettingActivity && more instanceof SettingMoreActivity);
		return new Activity[] { settings, more };
	}
}
