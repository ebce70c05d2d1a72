package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One followed star app on the sign-in page: the user's level there, whether signed (loved 1)
 * today and the days signed in a row.
 */
public class SignData implements Serializable {

	private static final long serialVersionUID = -7591893540207447404L;

	private int appId;

	private String appName;

	private String appIcon;

	private int level;

	private int loved;

	private int dayCount;

	public int getAppId() {
		return appId;
	}

	public String getAppName() {
		if (appName == null) {
			appName = "";
		}
		return appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public int getLevel() {
		return level;
	}

	public int getLoved() {
		return loved;
	}

	public void setLoved(int loved) {
		this.loved = loved;
	}

	public int getDayCount() {
		return dayCount;
	}

	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}

	/**
	 * Fills from {appId, appName, appIcon, level, loved, loveDayCount}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		appId = json.optInt("appId");
		appName = json.optString("appName");
		appIcon = json.optString("appIcon");
		level = json.optInt("level");
		// 1 when signed today.
		loved = json.optInt("loved");
		// The reply key is loveDayCount; dayCount is the days signed in a row.
		dayCount = json.optInt("loveDayCount");
	}
}
