package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A coin-spending rank page: the users (each with its sum) and the rank and sum of the current user.
 */
public class CoinRankEntity implements Serializable {

	private static final long serialVersionUID = -2049615183120448210L;

	/**
	 * This is the entity ArrayList, but its total and status are never set here.
	 */
	private List<UserInfo> users = new ArrayList<UserInfo>();

	private int rank;

	private int sum;

	/**
	 * The rank of the current user.
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * The coins the current user spent.
	 */
	public int getSum() {
		return sum;
	}

	public List<UserInfo> getUsers() {
		if (users == null) {
			users = new ArrayList<UserInfo>();
		}
		return users;
	}

	/**
	 * Fills from {users[], rank, sum}; null leaves it empty.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		users = new ArrayList<UserInfo>();
		JSONArray array = json.optJSONArray("users");
		if (array != null) {
			// One UserInfo is added per array slot, including slots that are not objects, so the
			// size matches the array length.
			for (int i = 0; i < array.length(); i++) {
				UserInfo user = new UserInfo();
				user.fillThis(array.optJSONObject(i));
				users.add(user);
			}
		}
		// Both are 0 when missing.
		rank = json.optInt("rank");
		sum = json.optInt("sum");
	}
}
