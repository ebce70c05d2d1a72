package com.solralix.x63.utils;

import android.util.Log;

/**
 * Log calls that write only while DEBUG is on (the hidden debug switch in settings flips it).
 */
public class dLog {
	/**
	 * Static and not final, so it can be changed at run time. While it is false, every call does
	 * nothing.
	 */
	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into "null" instead of throwing.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
