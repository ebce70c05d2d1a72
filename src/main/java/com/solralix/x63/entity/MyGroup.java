package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A star app the user follows, as a row of "my groups": icon url, member count, the user's level
 * there, the latest news and its time (spData), unread count, VIP state, and whether pinned on top.
 */
public class MyGroup implements Serializable {

	private static final long serialVersionUID = 5210372337563460016L;

	private int appId;

	private String name;

	private String url;

	private int member;

	private int level;

	private String news;

	private long spData;

	private int unReadCount;

	private boolean vip;

	private boolean top;

	public int getAppId() {
		return appId;
	}

	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getMember() {
		return member;
	}

	public int getLevel() {
		return level;
	}

	public String getNews() {
		if (news == null) {
			news = "";
		}
		return news;
	}

	public long getSpData() {
		return spData;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public boolean isVip() {
		return vip;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	/**
	 * Fills from {appId, name, url, member, level, news, spDate, unReadCount, vip}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// top is never read here, so a refill keeps the pinned state set through setTop.
		appId = json.optInt("appId");
		name = json.optString("name");
		url = json.optString("url");
		member = json.optInt("member");
		level = json.optInt("level");
		news = json.optString("news");
		// The reply key is "spDate" though the field is spData; keep the key spelling.
		spData = json.optLong("spDate");
		unReadCount = json.optInt("unReadCount");
		// Only 1 means VIP; any other or absent value gives false.
		vip = json.optInt("vip") == 1;
	}
}
