package com.solralix.x63.account;

import static org.robolectric.Shadows.shadowOf;

import java.net.BindException;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solralix.x63.AppHost;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.server.FanServer;

/** Host help for the account tests: a server on a free port, a fresh device user, activity results. */
final class AccountHost {

	/** Starts the server, waiting while another run on this machine holds the port. */
	static FanServer startServer() throws Exception {
		long end = System.currentTimeMillis() + 180000;
		while (true) {
			try {
				return AppHost.startServer();
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	/** The device registers afresh with this server (statics of an earlier test are dropped). */
	static void freshUser() throws Exception {
		SolraLixDragonApp.myuserid = "";
		SolraLixDragonApp.token = "";
		SolraLixDragonApp.user = new ShowUserInfo();
		new SolraLixDragonApp.RegTask().execute(SolraLixDragonApp.imsi, null);
		if (!AppHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SolraLixDragonApp.myuserid.length() > 0;
			}
		}, 15000)) {
			throw new AssertionError("no device user");
		}
	}

	/** The next activity the app starts, with its controller (to hand it results, pause and resume it). */
	static ActivityController<? extends Activity> next(long millis) throws Exception {
		final Intent[] next = new Intent[1];
		if (!AppHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		}, millis)) {
			throw new AssertionError("no activity started");
		}
		Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next[0]).setup();
	}

	/** Hands the finished child's result to the parent that started it for a result. */
	static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static boolean waitFor(Callable<Boolean> c) throws Exception {
		return AppHost.waitUntil(c, 15000);
	}
}
