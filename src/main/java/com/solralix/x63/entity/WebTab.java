package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One square tab: name is the server tag ("行程", "饭堂" ...), showName its title. tagtype: 1 news
 * board, 2 photo, 3/6 video, 4 music/new board, 7 star trip, 8 weibo, 10 verify, 11 vote, 13 web
 * page (url), 14 fans top, 16 photo PK, 20 group list, 21 MiLa, 22 world-cup vote.
 */
public class WebTab implements Serializable {

	private static final long serialVersionUID = 1949374712036437452L;

	private String name;

	private String showName;

	private int tagtype;

	private String url;

	public String getName() {
		// Stores "" for null, so getName and the getShowName fallback never return null.
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The title shown on the tab; the name when none was given.
	 */
	public String getShowName() {
		// optString gives "" for a missing showName, so this empty check is what makes such a tab
		// fall back to its name.
		if (showName == null || showName.length() == 0) {
			return getName();
		}
		return showName;
	}

	public int getTagtype() {
		return tagtype;
	}

	public String getUrl() {
		// Stores "" for null, so callers can test the url without a null check.
		if (url == null) {
			url = "";
		}
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Fills from {name, showName, tagtype, url}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		name = json.optString("name");
		showName = json.optString("showName");
		tagtype = json.optInt("tagtype");
		url = json.optString("url");
	}

	@Override
	public String toString() {
		return "WebTab [name=" + name + ", showName=" + showName + ", tagtype=" + tagtype + ", url=" + url + "]";
	}
}
