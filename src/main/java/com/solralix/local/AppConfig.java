package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.x63.SolraLixDragonApp;

/**
 * Which star app is current: the hub build (pid 133) and the boards remember the last star the
 * user switched to.
 */
public class AppConfig {

	/** Board builds, compared with the manifest pid (without its prefix). */
	public static final String DEFAULT_INTERNATIONAL_APPID = "1000001";
	public static final String DEFAULT_FOOTBALL_STARS_APPID = "1000002";
	public static final String DEFAULT_TEST_APPID = "1000003";

	private static final String SP_NAME = "appconfig";
	private static final String KEY_APPID = "appid";
	private static final String KEY_LAST_APPID = "last_appid";
	private static final String KEY_LAST_OTHERID = "last_otherid";

	private static SharedPreferences sp;

	/**
	 * Must run before the other methods; sp is null until then.
	 */
	public static void getAppConfig() {
		sp = SolraLixDragonApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** The last star app switched to; the app of this build when there is none. */
	public static String getLastAppId() {
		// Lookup order: the last app switched to, then the stored appid, then the pid from the
		// manifest.
		return sp.getString(KEY_LAST_APPID, sp.getString(KEY_APPID, SolraLixDragonApp.metedataPid));
	}

	public static void setAppId(String appId) {
		sp.edit().putString(KEY_APPID, appId).commit();
	}

	public static void setLastIds(String appId, String otherId) {
		// Both ids go in one commit, so they are stored together.
		sp.edit().putString(KEY_LAST_APPID, appId).putString(KEY_LAST_OTHERID, otherId).commit();
	}
}
