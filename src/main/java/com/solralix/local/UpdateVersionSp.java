package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.solralix.x63.SolraLixDragonApp;

/**
 * Per-version marks: the version the user last rated in the market, and whether the post
 * detail's "more" menu has been opened (its hint shows until then).
 */
public class UpdateVersionSp {

	private static final String SP_NAME = "updateversion";
	private static final String KEY_VERSION = "version";
	private static final String KEY_DETAIL_MORE = "opened_detail_more_menu";

	private static SharedPreferences sp;

	/**
	 * Must run before the other methods; sp is null until then.
	 */
	public static void initUpdateVersionSp() {
		sp = SolraLixDragonApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** versionName of the installed app, "" when unknown. */
	public static String getVersionName() {
		try {
			String name = SolraLixDragonApp.app.getPackageManager()
					.getPackageInfo(SolraLixDragonApp.app.getPackageName(), 0).versionName;
			// A manifest without versionName gives null; "" lets callers compare without a null
			// check.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void setVersion(String version) {
		sp.edit().putString(KEY_VERSION, version).commit();
	}

	public static boolean isFirstOpenDetailMoreMenu() {
		// A missing key counts as not yet opened, so on a fresh install the hint shows.
		return !sp.getBoolean(KEY_DETAIL_MORE, false);
	}

	public static void setHadOpenDetailMoreMenu() {
		sp.edit().putBoolean(KEY_DETAIL_MORE, true).commit();
	}
}
