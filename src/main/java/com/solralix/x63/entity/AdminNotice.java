package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One admin task: a post (theId) waiting for inspection, with its author, title, time and cover.
 */
public class AdminNotice implements Serializable {

	private static final long serialVersionUID = 8751136426803419957L;

	private long theId;

	private String title;

	private long time;

	private UserInfo user;

	private XFile file;

	public long getTheId() {
		return theId;
	}

	public String getTitle() {
		if (title == null) {
			title = "";
		}
		return title;
	}

	public long getTime() {
		return time;
	}

	public UserInfo getUser() {
		if (user == null) {
			user = new UserInfo();
		}
		return user;
	}

	/**
	 * Null when the reply had no file object.
	 */
	public XFile getFile() {
		return file;
	}

	/**
	 * Fills from {theId, title, time, user{}, file{atom}}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		theId = json.optLong("theId");
		title = json.optString("title");
		time = json.optLong("time");
		// user is replaced on every fill, even with no "user". file is replaced only when "file"
		// is present, so a refill without it keeps the old file.
		user = new UserInfo();
		user.fillThis(json.optJSONObject("user"));
		JSONObject fileJson = json.optJSONObject("file");
		if (fileJson != null) {
			file = new XFile();
			file.fillAtom(fileJson);
		}
	}
}
