package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fans rank page: the users in rank order and the rank of the current user.
 */
public class FansEntity implements Serializable {

	private static final long serialVersionUID = 6035018116521781149L;

	private List<UserInfo> users = new ArrayList<UserInfo>();

	private int myRank;

	public int getMyRank() {
		return myRank;
	}

	/**
	 * Never returns null; an unset list is replaced by an empty one.
	 */
	public List<UserInfo> getUsers() {
		if (users == null) {
			users = new ArrayList<UserInfo>();
		}
		return users;
	}

	/**
	 * Fills from {users[], myRank}; null leaves it empty.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// A new list each fill, so a refill replaces the users rather than appending; a null entry
		// still adds an empty UserInfo, keeping rank positions.
		users = new ArrayList<UserInfo>();
		JSONArray array = json.optJSONArray("users");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				UserInfo user = new UserInfo();
				user.fillThis(array.optJSONObject(i));
				users.add(user);
			}
		}
		// 0 when the reply has no myRank.
		myRank = json.optInt("myRank");
	}
}
