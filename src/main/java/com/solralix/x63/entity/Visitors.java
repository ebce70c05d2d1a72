package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The visitors of a homepage (each user with its visitime) and the visit counts.
 */
public class Visitors implements Serializable {

	private static final long serialVersionUID = 3190875421157036012L;

	private List<UserInfo> users = new ArrayList<UserInfo>();

	private int visicount;

	private int todayvisicount;

	public int getVisicount() {
		return visicount;
	}

	public int getTodayvisicount() {
		return todayvisicount;
	}

	public List<UserInfo> getUsers() {
		if (users == null) {
			users = new ArrayList<UserInfo>();
		}
		return users;
	}

	/**
	 * Fills from {users[], visicount, todayvisicount}; null leaves it empty.
	 */
	public void fillThis(JSONObject json) {
		// A null json returns at once and keeps the current users and counts.
		if (json == null) {
			return;
		}
		// A new list replaces users on every fill, so a list a caller got earlier from getUsers is
		// not updated.
		users = new ArrayList<UserInfo>();
		JSONArray array = json.optJSONArray("users");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				UserInfo user = new UserInfo();
				user.fillThis(array.optJSONObject(i));
				users.add(user);
			}
		}
		visicount = json.optInt("visicount");
		todayvisicount = json.optInt("todayvisicount");
	}
}
