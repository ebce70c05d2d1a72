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

/**
 * Schedules an alarm as a broadcast of its own action (carrying the alarm as "alarm_entity") to
 * AlarmReceiver at its date; daily kinds repeat every day, the weekly kind every week.
 */
public class AlarmUtils {

	private static PendingIntent getIntent(Context context, String action, AlarmEntity alarm) {
		Intent intent = new Intent(action).setClass(context, AlarmReceiver.class);
		if (alarm != null) {
			intent.putExtra("alarm_entity", alarm);
		}
		return PendingIntent.getBroadcast(context, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void setAlarm(Context context, AlarmEntity alarm) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getIntent(context, alarm.getAlarmAction(), alarm);
		long time = alarm.getDate() + alarm.getDelay();
		switch (alarm.getAlarmType()) {
		case AlarmEntity.ALARM_EVERY_DAY:
		case AlarmEntity.ALARM_WORK_DAY:
		case AlarmEntity.ALARM_REST_DAY:
			am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pi);
			break;
		case AlarmEntity.ALARM_EVERY_WEEK:
			am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY * 7, pi);
			break;
		default:
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
			break;
		}
	}

	public static void cancleAlarm(Context context, String action) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(getIntent(context, action, null));
	}

	/** A due alarm: a notice with its title and ring that opens the app; a one-off alarm is then stored off. */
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
			if (alarm.getAlarmType() == AlarmEntity.ALARM_NOT_REPEAT) {
				alarm.setSwitcher(0);
				AppDB.getInstance().updateAlarmByAction(alarm, alarm.getAlarmAction());
			}
		}
	}
}
