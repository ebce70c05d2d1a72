/*
 * Describes one app entry as a Serializable record: name, icon and cover ids, an int id, download
 * and store URLs, a tag, a star id and name, and a description. fillThis copies values from a JSON
 * object into the fields, and getters and setters expose them. The four tag constants are plain
 * strings, and nothing here checks appTag against them.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class AppInfo implements Serializable {
	private static final long serialVersionUID = 2370805458208150486L;

	public static final String TAG_JAPAN = "日韩";
	public static final String TAG_MAINLAND = "内地";
	public static final String TAG_HK_TW = "港台";
	public static final String TAG_EUROPE = "欧美";
	
	private String appName;
	/**
	 * Icon and cover are held as longs and read with optLong, not as URLs.
	 */
	private long appIcon;
	private int pid;
	private String androidDownloadUrl;
	private long appCover;
	private String appTag;
	private String appStoreUrl;
	private String appleUrl;
	private String sid;
	private String appDesc;
	private String appCoverName;
	private String starName;
	
	/**
	 * Calls Object.equals, so two entries are equal only when they are the same object, even if
	 * every field matches.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	/**
	 * Overwrites every field except starName, which changes only through its setter. A missing key
	 * gives "" for strings and 0 for numbers. Several JSON keys differ from the field names:
	 * "appId" goes to pid, "androidUrl" to androidDownloadUrl, "starId" to sid and "appDescrp" to
	 * appDesc.
	 */
	public void fillThis(JSONObject json) {
		this.appName = json.optString("appName");
		this.appIcon = json.optLong("appIcon");
		this.pid = json.optInt("appId");
		this.androidDownloadUrl = json.optString("androidUrl");
		this.appCover = json.optLong("appCover");
		this.appTag = json.optString("appTag");
		this.appStoreUrl = json.optString("appStoreUrl");
		this.appleUrl=json.optString("appleUrl");
		this.sid=json.optString("starId");
		this.appDesc=json.optString("appDescrp");
		this.appCoverName=json.optString("appCoverName");

	}

	public String getAppCoverName() {
		return appCoverName;
	}

	public void setAppCoverName(String appCoverName) {
		this.appCoverName = appCoverName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(long appIcon) {
		this.appIcon = appIcon;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
	
	public String getStarName() {
		return starName;
	}

	public void setStarName(String starName) {
		this.starName = starName;
	}

	public String getAndroidDownloadUrl() {
		return androidDownloadUrl;
	}

	public void setAndroidDownloadUrl(String androidDownloadUrl) {
		this.androidDownloadUrl = androidDownloadUrl;
	}

	public long getAppCover() {
		return appCover;
	}

	public void setAppCover(long appCover) {
		this.appCover = appCover;
	}

	public String getAppTag() {
		return appTag;
	}

	public void setAppTag(String appTag) {
		this.appTag = appTag;
	}

	public String getAppStoreUrl() {
		return appStoreUrl;
	}

	public void setAppStoreUrl(String appStoreUrl) {
		this.appStoreUrl = appStoreUrl;
	}

	public String getAppleUrl() {
		return appleUrl;
	}

	public void setAppleUrl(String appleUrl) {
		this.appleUrl = appleUrl;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}
	

}
