package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.x63.SolraLixDragonApp;

/**
 * The lock-screen settings of the signed-in user; dropped on logout.
 */
public class LockScreenSp {

	private static final String SP_NAME = "lockscreen";

	private static SharedPreferences sp;

	public static void initLockScreenSp() {
		sp = SolraLixDragonApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void clearLockScreenData() {
		// This is the same file LockScreenActivity keeps its switch in, so clearing it also turns
		// the lock screen off.
		sp.edit().clear().commit();
	}
}
