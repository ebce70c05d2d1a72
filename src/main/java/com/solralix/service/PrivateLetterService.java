package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solralix.x63.http.task.ChatTask;

/**
 * Polls for new private letters every 15 s (ChatTask.GetNewsTask) while it runs; the static
 * running flag keeps a second poller from starting.
 */
public class PrivateLetterService extends Service {

	public static boolean running = false;
	private ChatTask.GetNewsTask task;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The flag is static and shared by every instance; a repeated start request keeps the
		// running task and starts no second one.
		if (!running) {
			running = true;
			task = new ChatTask.GetNewsTask(this);
			task.setPriority(Thread.MIN_PRIORITY);
			task.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag here lets the next start request create a new task.
		running = false;
		if (task != null) {
			task.cancel(true);
		}
	}
}
