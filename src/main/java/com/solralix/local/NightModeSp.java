/*
 * Keeps the night-mode flag in a private preferences file and caches it in a static field, so
 * getNightMode reads no storage. getNightModeSp must run before setNightMode, which writes through
 * sp.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.x63.SolraLixDragonApp;

/**
 * Night mode on or off (a dark overlay over every screen).
 */
public class NightModeSp {

	private static final String SP_NAME = "nightmode";
	private static final String KEY_NIGHT = "night_mode";

	private static SharedPreferences sp;
	private static boolean nightMode;

	public static void getNightModeSp() {
		sp = SolraLixDragonApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Off until it has been stored once.
		nightMode = sp.getBoolean(KEY_NIGHT, false);
	}

	public static boolean getNightMode() {
		return nightMode;
	}

	public static void setNightMode(boolean night) {
		nightMode = night;
		sp.edit().putBoolean(KEY_NIGHT, night).commit();
	}
}
