/*
 * Runs as a sticky, unbound service that starts one low-priority ChatTask.GetFTNewsTask thread
 * when no fetch is alive and the network is up. It passes along the "ftid" extra and the
 * "main_app" flag. The static running flag is shared with other code, and onDestroy clears it and
 * cancels the thread.
 */
package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solralix.x63.http.task.ChatTask;
import com.solralix.x63.utils.NetUtil;

public class FanTuanService extends Service {

	public static boolean running = false;
	public static final String FANTUANNEW = "fantuannew";
	private ChatTask.GetFTNewsTask getNewsTask;
	
	String ftidString;
	private boolean mainApp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, in which case the previous ftid and main_app
		// values are kept.
		if (intent!=null) {
			ftidString = intent.getStringExtra("ftid");
			mainApp = intent.getBooleanExtra("main_app", false);
		}
		onStart(intent, startId);
		return START_STICKY;
	}


	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A new thread starts if none has run yet, the flag was cleared, or the previous thread
		// has ended.
		if (!running || getNewsTask == null || !getNewsTask.isAlive()) {
			// running is set only when a fetch thread is actually started, so a start without
			// network or after the thread has finished can fetch again.
			if (NetUtil.getInstance(this).checkNetwork()) {
				running = true;
				
				if (ftidString != null) {
					getNewsTask = new ChatTask.GetFTNewsTask(this,ftidString,mainApp);
				}else {
					getNewsTask = new ChatTask.GetFTNewsTask(this,null,mainApp);
				}
				getNewsTask.setPriority(Thread.MIN_PRIORITY);
				getNewsTask.start();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared so that the next creation of the service can start a fetch again.
		running = false;
		if(getNewsTask != null) {
			getNewsTask.cancel(true);
			System.out.println("taskStop");
		}
	
	}

}
