/*
 * Stores badge counts as ints in a private preferences file. Reads default to 0, and the clear
 * methods remove keys, so cleared counts read back as 0. Every accessor goes through sp(), which
 * opens the file on first use when initUserNotifySp has not run yet.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.x63.SolraLixDragonApp;

/**
 * Counts behind the "new" badges: discover tips, new score apps, new fans and new visitors.
 */
public class UserNotifyTool {

	private static final String SP_NAME = "usernotify";
	private static final String KEY_FIND = "new_find_count";
	private static final String KEY_APP = "new_app_count";
	private static final String KEY_FANS = "new_fans_count";
	private static final String KEY_VISITOR = "new_visitor_count";

	private static SharedPreferences sp;

	public static void initUserNotifySp() {
		sp = SolraLixDragonApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences sp() {
		// RegTask may clear the counts from its thread before onCreate reaches initUserNotifySp.
		if (sp == null) {
			initUserNotifySp();
		}
		return sp;
	}

	public static void clearFindTips() {
		sp().edit().remove(KEY_FIND).commit();
	}

	public static void clearVisitorSp() {
		// Fans and visitors are always cleared together.
		sp().edit().remove(KEY_FANS).remove(KEY_VISITOR).commit();
	}

	public static int getNewFindCount() {
		return sp().getInt(KEY_FIND, 0);
	}

	public static int getNewAppCount() {
		return sp().getInt(KEY_APP, 0);
	}

	public static void resetNewFansCount(int count) {
		sp().edit().putInt(KEY_FANS, count).commit();
	}

	public static void resetNewVisitorCount(int count) {
		sp().edit().putInt(KEY_VISITOR, count).commit();
	}

	/**
	 * Writes 0 instead of removing the key; reads give 0 either way.
	 */
	public static void resetUnreadAppsNum() {
		sp().edit().putInt(KEY_APP, 0).commit();
	}
}
