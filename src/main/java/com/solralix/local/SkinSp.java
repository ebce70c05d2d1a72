package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.Constants;

/**
 * The skin colour of the current star app (title bars and buttons), kept per app id.
 */
public class SkinSp {

	private static final String SP_NAME = "skin";
	private static final int DEFAULT_RED = 255;
	private static final int DEFAULT_GREEN = 96;
	private static final int DEFAULT_BLUE = 139;

	/**
	 * Read directly when drawing. They hold the defaults until getSkinsp or setSkinColor has run.
	 */
	public static int SKIN_RED = DEFAULT_RED;
	public static int SKIN_GREEN = DEFAULT_GREEN;
	public static int SKIN_BLUE = DEFAULT_BLUE;

	private static SharedPreferences sp;

	/** Loads the colour of the current app. */
	public static void getSkinsp() {
		sp = SolraLixDragonApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Keys carry the Constants.PID prefix, so each app keeps its own colour.
		SKIN_RED = sp.getInt(Constants.PID + "_red", DEFAULT_RED);
		SKIN_GREEN = sp.getInt(Constants.PID + "_green", DEFAULT_GREEN);
		SKIN_BLUE = sp.getInt(Constants.PID + "_blue", DEFAULT_BLUE);
	}

	/** Sets and stores the colour of the current app (skin picker); a screen restored without the launcher has not loaded it. */
	public static void setSkinColor(int red, int green, int blue) {
		SKIN_RED = red;
		SKIN_GREEN = green;
		SKIN_BLUE = blue;
		// Gets the preferences itself rather than using sp, so it works before getSkinsp.
		SolraLixDragonApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(Constants.PID + "_red", red).putInt(Constants.PID + "_green", green)
				.putInt(Constants.PID + "_blue", blue).commit();
	}

	/** After a switch of app: takes the colour of the app now current. */
	public static void resetColor() {
		// Re-reads under the Constants.PID now current.
		getSkinsp();
	}
}
