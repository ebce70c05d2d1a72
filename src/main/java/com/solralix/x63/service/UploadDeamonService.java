package com.solralix.x63.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.solralix.service.PubFantangCallable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs photo-post publishing (PubFantangCallable) one at a time in the background. Bound by the
 * publishing screen; a submitted job also starts the service so it outlives that screen, and
 * the service stops itself when the queue is empty.
 */
public class UploadDeamonService extends Service {

	private final IBinder binder = new LocalBinder();
	/**
	 * A single thread runs the posts one after another, in the order they were submitted.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private int pending;

	public class LocalBinder extends Binder {
		public UploadDeamonService getService() {
			return UploadDeamonService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public synchronized void submitOne(final PubFantangCallable one) {
		// pending counts jobs submitted but not yet finished. It changes only under the service
		// lock.
		pending++;
		// Starting as well as binding keeps the service alive after the screen unbinds, until
		// stopSelf.
		startService(new Intent(this, UploadDeamonService.class));
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// Exceptions are caught so done() still runs; otherwise pending would never get
				// back to zero.
				try {
					one.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
				done();
			}
		});
	}

	private synchronized void done() {
		pending--;
		// The service stops only once the last queued job has finished.
		if (pending == 0) {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		executor.shutdown();
	}
}
