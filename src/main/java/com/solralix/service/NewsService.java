/*
 * Runs one low-priority worker thread that polls the notice endpoint and then sleeps a minute,
 * until onDestroy clears the running flag and interrupts it. Each poll asks for the first 20
 * notices of the signed-in user and keeps those with read status 0 whose id is new to the pushed
 * set. The kept notices go out together as one broadcast. The pushed set lives only as long as
 * this service object, so a new instance starts with it empty and can broadcast earlier notices
 * again.
 */
package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.Notice;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Polls the user's notices every minute and hands the unread ones not handed before to
 * NotifyBroadcastReceiver through the broadcast "com.solralix.action.notify"+package name (extra
 * "notices"). It stops when the account changes (RegTask stops it).
 */
public class NewsService extends Service {

	private static final long PERIOD = 60000L;
	/**
	 * Volatile so the worker sees the false written by onDestroy without locking; the check in
	 * onStartCommand keeps repeated start commands from starting a second thread.
	 */
	private volatile boolean running;
	private Thread thread;
	/**
	 * Ids already broadcast; HashSet.add returns false for a duplicate, which is how poll filters
	 * them out.
	 */
	private HashSet<String> pushed = new HashSet<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						// The poll comes before the sleep, so the first check happens as soon as
						// the service starts.
						poll();
						try {
							Thread.sleep(PERIOD);
						} catch (InterruptedException e) {
							// The interrupt from onDestroy ends the loop here instead of waiting
							// up to a minute for the next flag check.
							return;
						}
					}
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		return START_STICKY;
	}

	private void poll() {
		// With no user id no request is made, but the loop keeps sleeping and trying again each
		// minute.
		if (SolraLixDragonApp.myuserid == null || SolraLixDragonApp.myuserid.length() == 0) {
			return;
		}
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("id", "0");
		paras.put("size", "20");
		paras.put("pmtfs", "300-150");
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETNOTICES), true, false);
		JSONObject attachment = json == null ? null : json.optJSONObject("attachment");
		JSONArray array = attachment == null ? null : attachment.optJSONArray("notices");
		ArrayList<Notice> notices = new ArrayList<Notice>();
		for (int i = 0; array != null && i < array.length(); i++) {
			Notice notice = new Notice();
			notice.fillThis(array.optJSONObject(i));
			// Read notices are never added to pushed; an unread notice is broadcast once and
			// skipped on later polls even while it stays unread.
			if (notice.getReadStatus() == 0 && pushed.add(notice.getId())) {
				notices.add(notice);
			}
		}
		if (notices.size() > 0) {
			Intent intent = new Intent("com.solralix.action.notify" + getPackageName());
			intent.putExtra("notices", notices);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
	}
}
