/*
 * Checks how the reminder settings screens store sound, vibration, notice types and a time frame,
 * and how those settings decide which pushed notices become notifications. Each test starts a
 * FanServer and a fresh user marked registered. Notices are either built locally and broadcast the
 * way NewsService sends them, or created on the server and found by a real NewsService poll.
 * Settings screens are opened from the settings activity by clicking rows and taking the next
 * started activity, and the results are read through Robolectric's notification and
 * started-activity shadows.
 */
package com.solralix.x63.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.solralix.service.NewsService;
import com.solralix.x63.AppHost;
import com.solralix.x63.ClassifiedInfoActivity;
import com.solralix.x63.GroupNotifyActivity;
import com.solralix.x63.QuitActivity;
import com.solralix.x63.R;
import com.solralix.x63.RemindSettingActivity;
import com.solralix.x63.RemindTimeActivity;
import com.solralix.x63.SettingActivitys;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.db.RemindSqlManager;
import com.solralix.x63.entity.Notice;
import com.solralix.x63.entity.RemindEntity;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.server.FanServer;

/** The reminder settings, and pushed notices shown (or held back) by them; a tap opens the notice's screen. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AccountHost.freshUser();
		// a registered user: the reminder settings apply to him
		SolraLixDragonApp.user.setHasRegist(1);
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void typesChosenInTheSettingsDecideWhichNoticesShow() throws Exception {
		// The two clicks below turn sound and vibration off, which the stored settings then show
		// as 0.
		Activity remind = openRemindSettings();
		((CheckBox) remind.findViewById(R.id.sound_check)).performClick();
		((CheckBox) remind.findViewById(R.id.shake_check)).performClick();
		remind.findViewById(R.id.type_relative).performClick();
		ActivityController<? extends Activity> types = AccountHost.next(3000);
		assertTrue(types.get() instanceof ClassifiedInfoActivity);
		LinearLayout boxes = (LinearLayout) types.get().findViewById(R.id.remind_types);
		// all off, then only new fans and system notices
		((CheckBox) boxes.getChildAt(RemindEntity.NEWS_ALL)).performClick();
		((CheckBox) boxes.getChildAt(RemindEntity.ATTENTION)).performClick();
		((CheckBox) boxes.getChildAt(RemindEntity.SYSTEM)).performClick();
		types.get().findViewById(R.id.remind_save).performClick();
		assertTrue(types.get().isFinishing());

		// The settings are stored per user id and Constants.PID, so they are read back with the
		// same pair.
		RemindEntity saved = RemindSqlManager.getInstance(SolraLixDragonApp.app).selectRemindTable(SolraLixDragonApp.myuserid, Constants.PID);
		assertEquals(0, saved.getSound());
		assertEquals(0, saved.getVibractor());
		assertEquals(Arrays.asList("2", "6"), saved.getRemind_type());

		// Three notices of different types; only the two whose types were kept in the settings
		// should become notifications.
		push(notice("1", 11, "评论了你的帖子"), notice("2", 77, "关注了你"), notice("6", 135, "任务已完成"));
		List<Notification> shown = shadowOf((NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		Intent tap = null;
		for (Notification n : shown) {
			// silent: neither the default sound nor the default vibration
			assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			// Keeps the tap intent of the notice with type 77; the later launch needs it to be
			// found.
			tap = ((Notice) i.getSerializableExtra("notice")).getType() == 77 ? i : tap;
		}

		// a tap on the new fan's notice opens his homepage over the square
		AppHost.launch(QuitActivity.class, tap);
		// Started activities come back in the order they were started: the homepage first, then
		// the square.
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent square = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SquareActivity.class.getName(), square.getComponent().getClassName());
		assertEquals(StubActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(HomepageFragment.class, home.getSerializableExtra("fragmentclass"));
		// The guid is the user id that notice() puts in every notice, so the homepage opened is
		// that user's.
		assertEquals("10002", home.getBundleExtra("bundle").getString("guid"));
	}

	/** Outside the chosen time frame nothing shows; switched off, nothing shows either. */
	@Test
	public void noticesOutsideTheTimeFrameOrSwitchedOffDoNotShow() throws Exception {
		Activity remind = openRemindSettings();
		remind.findViewById(R.id.time_frame).performClick();
		ActivityController<? extends Activity> time = AccountHost.next(3000);
		assertTrue(time.get() instanceof RemindTimeActivity);
		((CheckBox) time.get().findViewById(R.id.remind_allday)).performClick();
		int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
		TimePicker start = (TimePicker) time.get().findViewById(R.id.remind_start);
		TimePicker finish = (TimePicker) time.get().findViewById(R.id.remind_finish);
		// The frame starts two hours ahead and ends three hours ahead, wrapping past midnight with
		// % 24; at 23:xx it is 1:00 to 2:00, so the current time is always outside it.
		start.setCurrentHour((hour + 2) % 24);
		start.setCurrentMinute(0);
		finish.setCurrentHour((hour + 3) % 24);
		finish.setCurrentMinute(0);
		time.get().findViewById(R.id.remind_save).performClick();
		RemindEntity saved = RemindSqlManager.getInstance(SolraLixDragonApp.app).selectRemindTable(SolraLixDragonApp.myuserid, Constants.PID);
		assertEquals(0, saved.getRemindAllDay());
		// The start is stored as the hour without a leading zero, e.g. 9:00 when the picker hour
		// is 9.
		assertEquals((hour + 2) % 24 + ":00", saved.getStarttime());

		push(notice("3", 77, "关注了你"));
		NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// all day again, but reminders off: the sound and vibrate rows go, and still nothing shows
		time = restart(remind, R.id.time_frame);
		((CheckBox) time.get().findViewById(R.id.remind_allday)).performClick();
		time.get().findViewById(R.id.remind_save).performClick();
		((CheckBox) remind.findViewById(R.id.getnews_check)).performClick();
		assertEquals(android.view.View.GONE, remind.findViewById(R.id.sound).getVisibility());
		push(notice("4", 77, "关注了你"));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		((CheckBox) remind.findViewById(R.id.getnews_check)).performClick();
		push(notice("5", 77, "关注了你"));
		// With reminders on and the frame all day again, this notice is the first to show.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// a frame over midnight, from this minute to the one before it: the notice shows
		time = restart(remind, R.id.time_frame);
		((CheckBox) time.get().findViewById(R.id.remind_allday)).performClick();
		java.util.Calendar now = java.util.Calendar.getInstance();
		start = (TimePicker) time.get().findViewById(R.id.remind_start);
		finish = (TimePicker) time.get().findViewById(R.id.remind_finish);
		start.setCurrentHour(now.get(java.util.Calendar.HOUR_OF_DAY));
		start.setCurrentMinute(now.get(java.util.Calendar.MINUTE));
		// The finish is set one minute before the start, e.g. 14:30 to 14:29, so the frame runs
		// past midnight and covers the current minute.
		now.add(java.util.Calendar.MINUTE, -1);
		finish.setCurrentHour(now.get(java.util.Calendar.HOUR_OF_DAY));
		finish.setCurrentMinute(now.get(java.util.Calendar.MINUTE));
		time.get().findViewById(R.id.remind_save).performClick();
		push(notice("6", 77, "关注了你"));
		// Two in total, since the notification shown earlier is still there.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
	}

	/** A group invitation held by the server: NewsService's poll brings it up, a tap opens it, and it counts as read. */
	@Test
	public void aNoticeOnTheServerIsPolledShownAndOpenedByATap() throws Exception {
		AccountHost.http("http://127.0.0.1:" + FanServer.PORT + "/ftuan/invite.json?ftid=2003&uid=10003&token=seed10003&uids="
				+ SolraLixDragonApp.myuserid, null);
		// The first notice in the store is expected to be the group invitation created by the
		// request just above.
		final JSONObject held = AppHost.startServer().getStore().list("notices").get(0);
		AppHost.launch(SquareActivity.class, new Intent(RuntimeEnvironment.getApplication(), SquareActivity.class));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NewsService.class.getName(), started.getComponent().getClassName());
		// The service is created and started by hand so that its poll runs inside the test.
		ServiceController<NewsService> service = Robolectric.buildService(NewsService.class, started).create().startCommand(0, 1);
		try {
			NotificationManager nm = (NotificationManager) SolraLixDragonApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(AccountHost.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
			Notification shown = shadowOf(nm).getAllNotifications().get(0);
			// The notification's custom layout is inflated into a real view so that its text can
			// be read.
			android.view.View row = shown.contentView.apply(SolraLixDragonApp.app, new LinearLayout(SolraLixDragonApp.app));
			assertEquals(held.getString("content"), ((TextView) row.findViewById(R.id.text)).getText().toString());
			// Clearing the queue lets follow see only the activities the tap starts.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			shown.contentIntent.send();
			// The tap first opens QuitActivity, which then opens the group notice screen.
			assertTrue(AppHost.follow(3000) instanceof QuitActivity);
			Activity answer = AppHost.follow(3000);
			assertTrue(answer instanceof GroupNotifyActivity);
			assertEquals("追星少女", ((TextView) answer.findViewById(R.id.title)).getText().toString());
			assertEquals(held.getString("content"), ((TextView) answer.findViewById(R.id.text)).getText().toString());
			assertEquals(0, shadowOf(nm).getAllNotifications().size());
			// The server record is polled until the read status is updated after the notice is
			// opened.
			assertTrue(AccountHost.waitFor(() -> held.getInt("readStatus") == 10));
		} finally {
			// Destroyed in finally, so the service stops even when an assertion fails.
			service.destroy();
		}
	}

	/**
	 * Opens a settings row's screen again from the open settings page and returns it once it is
	 * started, within 3000 ms.
	 */
	private ActivityController<? extends Activity> restart(Activity remind, int row) throws Exception {
		remind.findViewById(row).performClick();
		return AccountHost.next(3000);
	}

	private Activity openRemindSettings() throws Exception {
		Activity settings = AppHost.launch(SettingActivitys.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivitys.class));
		settings.findViewById(R.id.setting_remind).performClick();
		Activity remind = AccountHost.next(3000).get();
		assertTrue(remind instanceof RemindSettingActivity);
		return remind;
	}

	/**
	 * Builds the notice from JSON through its own fillThis, with the same sender on every notice
	 * and the current time.
	 */
	private static Notice notice(String id, int type, String content) throws Exception {
		JSONObject json = new JSONObject().put("id", id).put("type", type).put("content", content)
				.put("time", System.currentTimeMillis()).put("user", new JSONObject().put("id", "10002").put("nick", "小星星"));
		Notice n = new Notice();
		n.fillThis(json);
		return n;
	}

	/** What NewsService sends when it finds new notices. */
	private static void push(Notice... notices) throws Exception {
		ArrayList<Notice> list = new ArrayList<Notice>();
		for (Notice n : notices) {
			list.add(n);
		}
		// The action is the prefix joined directly to the package name, with no separator between
		// them.
		Intent intent = new Intent("com.solralix.action.notify" + SolraLixDragonApp.app.getPackageName());
		intent.putExtra("notices", list);
		SolraLixDragonApp.app.sendBroadcast(intent);
		// Lets the receivers handle the broadcast before the caller counts notifications.
		AppHost.settle(300);
	}
}
