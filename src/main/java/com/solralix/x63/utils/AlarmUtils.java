package com.solralix.x63.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.solralix.x63.QuitActivity;
import com.solralix.x63.R;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.entity.AlarmEntity;

import java.util.Calendar;

/**
 * Schedules an alarm as a broadcast of its own action (carrying the alarm as "alarm_entity" and the
 * time it is armed for as "alarm_time") to AlarmReceiver at its next due time; when it rings, a
 * repeating alarm is armed again for its next due time.
 */
public class AlarmUtils {

	private static PendingIntent getIntent(Context context, String action, AlarmEntity alarm, long time) {
		Intent intent = new Intent(action).setClass(context, AlarmReceiver.class);
		if (alarm != null) {
			intent.putExtra("alarm_entity", alarm);
			intent.putExtra("alarm_time", time);
		}
		// The request code comes from the action and FLAG_UPDATE_CURRENT is set, so each action
		// has one pending alarm: arming again replaces its extras. Extras play no part in
		// matching, so cancelling with the action alone finds it.
		return PendingIntent.getBroadcast(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void setAlarm(Context context, AlarmEntity alarm) {
		setAlarm(context, alarm, System.currentTimeMillis());
	}

	/**
	 * Arms the alarm at its first due time after the time given: a one-off alarm at its date; a
	 * repeating one at its date moved on by whole days, weeks, months or years, by its kind, onto a
	 * work day (Monday to Friday) or a rest day for those kinds.
	 */
	private static void setAlarm(Context context, AlarmEntity alarm, long after) {
		int type = alarm.getAlarmType();
		// Monthly and yearly alarms step by months or years; every other repeating kind steps by
		// days.
		int field = type == AlarmEntity.ALARM_EVERY_MONTH ? Calendar.MONTH : type == AlarmEntity.ALARM_EVERY_YEAR ? Calendar.YEAR : Calendar.DAY_OF_MONTH;
		Calendar due = Calendar.getInstance();
		due.setTimeInMillis(alarm.getDate() + alarm.getDelay());
		// A one-off alarm skips the loop and is armed at its date even if that has passed.
		// Otherwise each try restarts from the base date plus n steps, so month ends do not drift:
		// 31 January plus 1 month is the end of February, plus 2 is 31 March. The due time must be
		// strictly after "after", so re-arming from the ringing time moves on to the next
		// occurrence.
		for (int n = 1; type != AlarmEntity.ALARM_NOT_REPEAT && (due.getTimeInMillis() <= after || !isDueDay(type, due)); n++) {
			due.setTimeInMillis(alarm.getDate() + alarm.getDelay());
			// A weekly alarm moves 7 days per step.
			due.add(field, type == AlarmEntity.ALARM_EVERY_WEEK ? 7 * n : n);
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP rings even when the device is asleep.
		am.set(AlarmManager.RTC_WAKEUP, due.getTimeInMillis(), getIntent(context, alarm.getAlarmAction(), alarm, due.getTimeInMillis()));
	}

	private static boolean isDueDay(int type, Calendar day) {
		boolean rest = day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		// Work-day alarms need Monday to Friday and rest-day alarms need Saturday or Sunday. Every
		// other kind takes any day.
		return type == AlarmEntity.ALARM_WORK_DAY ? !rest : type != AlarmEntity.ALARM_REST_DAY || rest;
	}

	public static void cancleAlarm(Context context, String action) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Extras do not count when intents are matched, so an intent built with no alarm still
		// cancels the armed one.
		am.cancel(getIntent(context, action, null, 0));
	}

	/**
	 * A due alarm: a notice with its title and ring that opens the app; a one-off alarm is then stored
	 * off, a repeating one armed for its next due time.
	 */
	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AlarmEntity alarm = (AlarmEntity) intent.getSerializableExtra("alarm_entity");
			String ring = alarm.getRingPath();
			Intent open = new Intent(context, QuitActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle(alarm.getTitle())
					.setSound(TextUtils.isEmpty(ring) ? Settings.System.DEFAULT_ALARM_ALERT_URI : Uri.parse(ring))
					.setContentIntent(PendingIntent.getActivity(context, 0, open, 0)).setAutoCancel(true).build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(alarm.getAlarmAction().hashCode(), n);
			// The notice id comes from the action, so a later ring of the same alarm replaces the
			// earlier notice.
			if (alarm.getAlarmType() == AlarmEntity.ALARM_NOT_REPEAT) {
				alarm.setSwitcher(0);
				AppDB.getInstance().updateAlarmByAction(alarm, alarm.getAlarmAction());
			} else {
				// The next time is counted from the time this ring was armed for, not from now;
				// without that extra it falls back to now.
				setAlarm(context, alarm, intent.getLongExtra("alarm_time", System.currentTimeMillis()));
			}
		}
	}
}
