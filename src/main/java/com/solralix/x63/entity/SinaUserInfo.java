package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A Sina Weibo contact: screen name and avatar url.
 */
public class SinaUserInfo implements Serializable {

	private static final long serialVersionUID = 8045306700946413305L;

	private String screenName;

	private String profileImageUrl;

	public String getScreenName() {
		if (screenName == null) {
			screenName = "";
		}
		return screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	/**
	 * Fills from a Weibo user {screen_name, profile_image_url}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// Weibo names its keys in snake_case; absent values read as "".
		screenName = json.optString("screen_name");
		profileImageUrl = json.optString("profile_image_url");
	}
}
