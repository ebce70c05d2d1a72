package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A star app offered to the user: to follow (headface, followCount) or to install for score
 * (score, install 0 = not yet, packageName, or a web page at downloadUrl when web).
 */
public class AppItem implements Serializable {

	private static final long serialVersionUID = -6693406839150286245L;

	private int id;

	private String name;

	private String headface;

	private int followCount;

	private int score;

	private int install;

	private String packageName;

	private boolean web;

	private String downloadUrl;

	private MediaEntity mediaEntity;

	public int getId() {
		return id;
	}

	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public String getHeadface() {
		return headface;
	}

	public int getFollowCount() {
		return followCount;
	}

	public int getScore() {
		return score;
	}

	public int getInstall() {
		return install;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isWeb() {
		return web;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public MediaEntity getMediaEntity() {
		if (mediaEntity == null) {
			mediaEntity = new MediaEntity();
		}
		return mediaEntity;
	}

	/**
	 * Fills from {id, name, headface, followCount, score, install, packageName, web,
	 * downloadUrl, media{atom}}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// Missing keys give 0, false or "" through the org.json opt defaults, never null.
		id = json.optInt("id");
		name = json.optString("name");
		headface = json.optString("headface");
		followCount = json.optInt("followCount");
		score = json.optInt("score");
		install = json.optInt("install");
		packageName = json.optString("packageName");
		web = json.optBoolean("web");
		downloadUrl = json.optString("downloadUrl");
		// Replaced on every fill, even when "media" is absent.
		mediaEntity = new MediaEntity();
		mediaEntity.fillOne(json.optJSONObject("media"));
	}
}
