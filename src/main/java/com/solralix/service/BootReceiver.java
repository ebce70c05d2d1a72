/*
 * When a boot-completed broadcast arrives, starts LockScreenService and re-registers, through
 * AlarmUtils, each alarm stored in AppDB whose switcher is non-zero.
 */
package com.solralix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solralix.x63.db.AppDB;
import com.solralix.x63.entity.AlarmEntity;
import com.solralix.x63.utils.AlarmUtils;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action received here is ignored.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			startLockScreenService(context);
			resetAlarm(context);
		}
	}

	private void startLockScreenService(Context context) {
		Intent i = new Intent(context, LockScreenService.class);
		context.startService(i);
	}

	private void resetAlarm(Context context) {
		List<AlarmEntity> entities = AppDB.getInstance().getAlarms();
		for (AlarmEntity e : entities) {
			// A switcher of 0 marks an alarm as off, so it is not set again.
			if (e.getSwitcher() == 0) {
				continue;
			}
			AlarmUtils.setAlarm(context, e);
		}
	}
}
