package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users who sent flowers to a post, each with its flower count, and how many they are.
 */
public class Freaders implements Serializable {

	private static final long serialVersionUID = -3525183093404770167L;

	private int freaderCount;

	private List<Fuser> fUsers = new ArrayList<Fuser>();

	public int getFreaderCount() {
		return freaderCount;
	}

	public List<Fuser> getfUsers() {
		if (fUsers == null) {
			fUsers = new ArrayList<Fuser>();
		}
		return fUsers;
	}

	/**
	 * Fills from {freaderCount, users[{user..., flowerCount}]}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// Taken from the reply as given, not counted from users, so it can differ from the list
		// size.
		freaderCount = json.optInt("freaderCount");
		fUsers = new ArrayList<Fuser>();
		JSONArray array = json.optJSONArray("users");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject one = array.optJSONObject(i);
				Fuser user = new Fuser();
				user.fillThis(one);
				// flowerCount sits beside the user fields in each entry; a null entry yields an
				// empty Fuser with no count.
				if (one != null) {
					user.setFlowerCount(one.optInt("flowerCount"));
				}
				fUsers.add(user);
			}
		}
	}
}
