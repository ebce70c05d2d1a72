package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.Constants;

/**
 * The splash picture URL that the server last named (GETSPLASH); the server's default splash
 * until then.
 */
public class SplashSp {

	private static final String SP_NAME = "splash";
	private static final String KEY_SPLASH = "splash_url";

	private static SharedPreferences sp;
	/**
	 * getSplash returns null until getSplashsp has run.
	 */
	private static String splash;

	public static void getSplashsp() {
		sp = SolraLixDragonApp.app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// The server's default picture until setSplashUrl stores another.
		splash = sp.getString(KEY_SPLASH, Constants.BASE_WEB_URL + "images/splash.jpg");
	}

	public static String getSplash() {
		return splash;
	}

	public static void setSplashUrl(String url) {
		splash = url;
		sp.edit().putString(KEY_SPLASH, url).commit();
	}
}
