package com.solralix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * While the star lock screen is on, shows LockScreenActivity each time the screen goes off;
 * started at boot and when the lock screen is switched on, it stops itself when it is off.
 */
public class LockScreenService extends Service {

	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checked on every screen-off, so switching it off takes effect even while the service
			// still runs.
			if (LockScreenActivity.isEnabled(context)) {
				Intent lock = new Intent(context, LockScreenActivity.class);
				// A receiver is not an activity, so the start needs a new task.
				lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(lock);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Screen-off is delivered only to receivers registered in code, so it lives as long as the
		// service.
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!LockScreenActivity.isEnabled(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Sticky, so the service is restarted after being killed and the lock keeps working.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		unregisterReceiver(screenOffReceiver);
	}
}
