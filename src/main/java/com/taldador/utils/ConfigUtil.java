package com.taldador.utils;

import com.solralix.x63.SolraLixDragonApp;

/**
 * Settings of the web sign-in (OAuth) that AuthorizationAct runs: the app's key and secret and the
 * sign-in URLs. The pages are served by the app's server (the `server` setting when it is set).
 */
public class ConfigUtil {

	/** The page the sign-in page returns to, with oauth_token and oauth_verifier. */
	public static String callBackUrl = SolraLixDragonApp.BASE_URL + "oauth/callback";
	/** The sign-in page. */
	public static String authorizeUrl = SolraLixDragonApp.BASE_URL + "oauth/authorize";
	/** Exchanges the verifier for the access token. */
	public static String accessTokenUrl = SolraLixDragonApp.BASE_URL + "oauth/access_token";

	/**
	 * The URLs above are computed from BASE_URL once, when this class loads. Later changes to
	 * BASE_URL are not seen unless the fields are reassigned.
	 */
	private static ConfigUtil instance;

	/** No key of the outside service is built in. */
	private String appKey = "";
	private String appSecret = "";

	/**
	 * Synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized ConfigUtil getInstance() {
		if (instance == null) {
			instance = new ConfigUtil();
		}
		return instance;
	}

	/**
	 * Returns the empty string unless the field is changed.
	 */
	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}
}
