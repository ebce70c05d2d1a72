package com.solralix.x63.http.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.Xpurchase;
import com.solralix.x63.http.AsyncTask;

import java.util.UUID;

/**
 * Base of the tasks that spend the user's coins. Each purchase request carries "rkey", a key made
 * once per task, so the server can tell a repeated request of the same purchase from a new one;
 * it is no secret and proves nothing about the payment.
 */
public abstract class BasePayTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/** The "status" of the reply, 0 until a reply is read. */
	protected int status;

	private String key;

	/**
	 * The request key of this task's purchase: made on first use, then the same for the task.
	 */
	public String getKey() {
		// Made on first use, so a task that never pays makes no key, and every request of this
		// task sends the same one.
		if (key == null) {
			// A UUID without its four dashes: 32 hex characters.
			key = UUID.randomUUID().toString().replace("-", "");
		}
		return key;
	}

	/**
	 * After a purchase the balance and VIP state changed on the server: asks the app to reload the
	 * user (SolraLixDragonApp listens for UPDATE_USERINFO_ACTION).
	 */
	public void updateUserInfo() {
		Intent intent = new Intent(SolraLixDragonApp.UPDATE_USERINFO_ACTION);
		// A local broadcast: only receivers inside this app see it.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
	}

	public interface PayResult {
		public void onPostPayResult(Xpurchase xpurchase, int status);
	}
}
