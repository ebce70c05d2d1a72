package com.solralix.x63.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solralix.x63.entity.AlarmEntity;

/**
 * Schedules an alarm as a broadcast of its own action (carrying the alarm as "alarm_entity") at
 * its date; daily kinds repeat every day, the weekly kind every week.
 */
public class AlarmUtils {

	private static PendingIntent getIntent(Context context, String action, AlarmEntity alarm) {
		Intent intent = new Intent(action);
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
}
