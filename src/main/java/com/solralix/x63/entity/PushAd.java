package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One discovery channel or ad. type: 1 more score, 15 invite, 17 special layout, 19 sticker store,
 * 21 lock screen, 22 alarm. icon is a media id; params holds e.g. a group id.
 */
public class PushAd implements Serializable {

	private static final long serialVersionUID = 2130455216466180416L;

	private int type;

	private String name;

	private String intro;

	private String url;

	private String params;

	private long icon;

	public int getType() {
		return type;
	}

	/**
	 * Like the other string getters here, never returns null.
	 */
	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public String getIntro() {
		if (intro == null) {
			intro = "";
		}
		return intro;
	}

	public String getUrl() {
		if (url == null) {
			url = "";
		}
		return url;
	}

	public String getParams() {
		if (params == null) {
			params = "";
		}
		return params;
	}

	public long getIcon() {
		return icon;
	}

	/**
	 * Fills from {type, name, intro, url, params, icon}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		type = json.optInt("type");
		name = json.optString("name");
		intro = json.optString("intro");
		url = json.optString("url");
		// A raw string, e.g. a group id, left for the caller to interpret.
		params = json.optString("params");
		// A media id, 0 when absent.
		icon = json.optLong("icon");
	}
}
