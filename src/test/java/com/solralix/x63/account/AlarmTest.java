package com.solralix.x63.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import com.solralix.service.BootReceiver;
import com.solralix.x63.AlarmAddActivity;
import com.solralix.x63.AppHost;
import com.solralix.x63.DateSetting;
import com.solralix.x63.QuitActivity;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.entity.AlarmEntity;
import com.solralix.x63.fragments.AlarmListFragment;
import com.solralix.x63.utils.AlarmUtils;

/** Alarms: added (a title is required), listed by day, switched off and on, armed again after a reboot, reminding when due, armed by their repeat kind. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
		AccountHost.freshUser();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopServer();
	}

	@Test
	public void addListSwitchOffRearmAfterRebootAndRemind() throws Exception {
		// the "mine" menu opens the alarm list in the fragment host
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class);
		// StubActivity hosts the fragment class given as "fragmentclass", with "bundle" as its
		// arguments.
		open.putExtra("bundle", new Bundle());
		open.putExtra("fragmentclass", AlarmListFragment.class);
		ActivityController<StubActivity> list = org.robolectric.Robolectric.buildActivity(StubActivity.class, open).setup();
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.empty_tip).getVisibility());

		// An empty title gives only a toast, and the add screen stays open.
		Activity add = addAlarm(list.get(), "", 1, 9, 0);
		assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
		// The repeat constant is used as the spinner position, so the constants have to follow the
		// order of the spinner's items.
		add = addAlarm(list.get(), "演唱会门票开售", 1, 10, AlarmEntity.ALARM_NOT_REPEAT);
		assertTrue(add.isFinishing());
		addAlarm(list.get(), "生日应援", 2, 20, AlarmEntity.ALARM_EVERY_DAY);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// One alarm for each saved entry; the rejected one armed nothing.
		assertEquals(2, alarms.getScheduledAlarms().size());

		// Pausing and resuming reloads the list from the database: one group for tomorrow, one for
		// the day after.
		list.pause().resume();
		ExpandableListView view = (ExpandableListView) list.get().findViewById(R.id.alarm_list);
		assertEquals(2, view.getExpandableListAdapter().getGroupCount());
		TextView day = (TextView) view.getExpandableListAdapter().getGroupView(0, true, null, view).findViewById(R.id.alarm_date);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// within the month "tomorrow"; the 1st of the next month is shown as its date
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH) != 1 ? list.get().getString(R.string.tomorrow)
				: tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-1", day.getText().toString());
		View first = view.getExpandableListAdapter().getChildView(0, 0, true, null, view);
		assertEquals("演唱会门票开售", ((TextView) first.findViewById(R.id.alarm_title)).getText().toString());
		assertEquals("10:00", ((TextView) first.findViewById(R.id.alarm_time)).getText().toString());

		// switched off: cancelled and stored off
		first.findViewById(R.id.alarm_switcher).performClick();
		assertEquals(1, alarms.getScheduledAlarms().size());
		List<AlarmEntity> stored = AppDB.getInstance().getAlarms();
		int off = 0;
		for (AlarmEntity a : stored) {
			off += a.getSwitcher() == 0 ? 1 : 0;
		}
		assertEquals(1, off);
		View again = view.getExpandableListAdapter().getChildView(0, 0, true, null, view);
		assertEquals(list.get().getString(R.string.had_close), ((TextView) again.findViewById(R.id.alarm_switcher)).getText().toString());

		// a reboot loses the alarms; the boot receiver arms again only the one still on (with a ring of its own)
		stored.get(1).setRingPath("/sdcard/ring.mp3");
		AppDB.getInstance().updateAlarmByAction(stored.get(1), stored.get(1).getAlarmAction());
		// Cancelled by hand, as a reboot clears AlarmManager.
		for (AlarmEntity a : stored) {
			AlarmUtils.cancleAlarm(RuntimeEnvironment.getApplication(), a.getAlarmAction());
		}
		assertEquals(0, alarms.getScheduledAlarms().size());
		new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, alarms.getScheduledAlarms().size());
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
		// Only the daily 20:00 alarm is still on.
		assertEquals(20, when.get(Calendar.HOUR_OF_DAY));

		// and switched on again from the list
		again.findViewById(R.id.alarm_switcher).performClick();
		assertEquals(2, alarms.getScheduledAlarms().size());

		// when due, each reminds with its title and ring, a tap opens the app; the one-off is then off
		for (ShadowAlarmManager.ScheduledAlarm due : alarms.getScheduledAlarms()) {
			// Each fired alarm sends its PendingIntent, and settle lets the receiver's work
			// finish.
			alarms.fireAlarm(due);
		}
		AppHost.settle(200);
		List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		for (Notification n : shown) {
			boolean daily = "生日应援".equals(n.extras.getString(Notification.EXTRA_TITLE));
			assertTrue(daily || "演唱会门票开售".equals(n.extras.getString(Notification.EXTRA_TITLE)));
			// The one-off has no ring of its own, so it uses the default alarm sound.
			assertEquals(daily ? "/sdcard/ring.mp3" : android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI.toString(), n.sound.toString());
			assertEquals(QuitActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		// After ringing, the one-off is stored as off and the daily one stays on.
		list.pause().resume();
		first = view.getExpandableListAdapter().getChildView(0, 0, true, null, view);
		assertEquals(list.get().getString(R.string.had_close), ((TextView) first.findViewById(R.id.alarm_switcher)).getText().toString());
		View second = view.getExpandableListAdapter().getChildView(1, 0, true, null, view);
		assertEquals(list.get().getString(R.string.had_open), ((TextView) second.findViewById(R.id.alarm_switcher)).getText().toString());
	}

	/**
	 * Each repeat kind is armed for its next due time: work-day and rest-day alarms on those days only,
	 * a monthly alarm that rang for the same day of the next month, a yearly one set on a past day for its next year.
	 */
	@Test
	public void repeatKindsAreArmedForTheirNextDueDay() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class).putExtra("bundle", new Bundle());
		Activity list = org.robolectric.Robolectric.buildActivity(StubActivity.class, open.putExtra("fragmentclass", AlarmListFragment.class)).setup().get();
		addAlarm(list, "上班打卡", 1, 8, AlarmEntity.ALARM_WORK_DAY);
		addAlarm(list, "周末应援", 1, 9, AlarmEntity.ALARM_REST_DAY);
		addAlarm(list, "月度投票", 1, 10, AlarmEntity.ALARM_EVERY_MONTH);
		addAlarm(list, "出道纪念日", -1, 11, AlarmEntity.ALARM_EVERY_YEAR);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// Keyed by hour, so every alarm here needs a different hour (8 to 11); two at one hour
		// would overwrite each other.
		long[] armed = triggers(alarms);
		Calendar today = Calendar.getInstance();
		assertEquals(nextDay(today, 8, false), armed[8]);
		assertEquals(nextDay(today, 9, true), armed[9]);
		// The monthly alarm set for tomorrow is armed for tomorrow (count 0); the yearly one set
		// for yesterday is armed for the same day next year.
		assertEquals(at(1, 10, Calendar.MONTH, 0), armed[10]);
		assertEquals(at(-1, 11, Calendar.YEAR, 1), armed[11]);

		for (ShadowAlarmManager.ScheduledAlarm due : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(due);
		}
		AppHost.settle(200);
		long[] again = triggers(alarms);
		// Once rung, the work-day and rest-day alarms move to the next matching day after the one
		// they rang on.
		Calendar rung = Calendar.getInstance();
		rung.setTimeInMillis(armed[8]);
		assertEquals(nextDay(rung, 8, false), again[8]);
		rung.setTimeInMillis(armed[9]);
		assertEquals(nextDay(rung, 9, true), again[9]);
		// The monthly alarm moves one month on from its set day, and the yearly one two years.
		assertEquals(at(1, 10, Calendar.MONTH, 1), again[10]);
		assertEquals(at(-1, 11, Calendar.YEAR, 2), again[11]);
	}

	/** The trigger times of the armed alarms, by their hour. */
	private static long[] triggers(ShadowAlarmManager alarms) {
		// Slots for hours with no alarm stay 0.
		long[] byHour = new long[24];
		Calendar c = Calendar.getInstance();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			c.setTimeInMillis(a.getTriggerAtMs());
			byHour[c.get(Calendar.HOUR_OF_DAY)] = a.getTriggerAtMs();
		}
		return byHour;
	}

	/** hour:00 of the first day after the day given that is a rest day (Saturday, Sunday) or a work day. */
	private static long nextDay(Calendar from, int hour, boolean rest) {
		Calendar c = (Calendar) from.clone();
		// Keeps the date and sets hour:00:00. The milliseconds are cleared apart, because this set
		// call leaves them as they were.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Always at least one day later, never the given day. From a Friday, rest gives Saturday
		// and work gives Monday.
		do {
			c.add(Calendar.DAY_OF_MONTH, 1);
		} while ((c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) != rest);
		return c.getTimeInMillis();
	}

	/** hour:00 of days from today, moved on by count of the field (months or years). */
	private static long at(int days, int hour, int field, int count) {
		Calendar c = Calendar.getInstance();
		// days may be negative; at(-1, 11, Calendar.YEAR, 1) is 11:00 yesterday, one year on.
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Calendar.add clamps the day: 31 January plus one month gives the last day of February.
		c.add(field, count);
		return c.getTimeInMillis();
	}

	/** The date picker screen hands back the date and time chosen, the month counted from 1. */
	@Test
	public void dateSettingReturnsTheChosenDateAndTime() throws Exception {
		Activity picker = AppHost.launch(DateSetting.class, new Intent(RuntimeEnvironment.getApplication(), DateSetting.class));
		((DatePicker) picker.findViewById(R.id.date)).updateDate(2015, Calendar.AUGUST, 22);
		((TimePicker) picker.findViewById(R.id.time)).setCurrentHour(19);
		((TimePicker) picker.findViewById(R.id.time)).setCurrentMinute(30);
		picker.findViewById(R.id.dbtok).performClick();
		// DateSetting answers with result code 20.
		assertEquals(20, shadowOf(picker).getResultCode());
		Intent r = shadowOf(picker).getResultIntent();
		assertEquals(2015, r.getIntExtra("mYear", 0));
		// August is 7 in Calendar and is handed back as 8.
		assertEquals(8, r.getIntExtra("mMonth", 0));
		assertEquals(22, r.getIntExtra("mDay", 0));
		assertEquals(19, r.getIntExtra("mHour", 0));
		assertEquals(30, r.getIntExtra("mMinute", -1));
	}

	/** Taps "add" on the list, fills in the alarm for days from today at hour:00 with its repeat kind and saves it. */
	private static Activity addAlarm(Activity list, String title, int days, int hour, int repeat) throws Exception {
		list.findViewById(R.id.add_alarm).performClick();
		// The add screen has 3 s to start.
		Activity add = AccountHost.next(3000).get();
		assertTrue(add instanceof AlarmAddActivity);
		// A negative days gives a past date.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		((EditText) add.findViewById(R.id.alarm_title)).setText(title);
		((DatePicker) add.findViewById(R.id.alarm_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) add.findViewById(R.id.alarm_time)).setCurrentHour(hour);
		((TimePicker) add.findViewById(R.id.alarm_time)).setCurrentMinute(0);
		((Spinner) add.findViewById(R.id.alarm_repeat)).setSelection(repeat);
		add.findViewById(R.id.alarm_save).performClick();
		return add;
	}
}
