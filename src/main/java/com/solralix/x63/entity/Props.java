package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A gift (prop) that can be sent to a post: name, price and icon media id.
 */
public class Props implements Serializable {

	private static final long serialVersionUID = -7307624513346291720L;

	private String id;

	private String name;

	private int price;

	private long icon;

	public String getId() {
		return id;
	}

	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public int getPrice() {
		return price;
	}

	public long getIcon() {
		return icon;
	}

	/**
	 * Fills from {id, name, price, icon}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// id stays a string; an absent price or icon reads as 0 and an absent name as "".
		id = json.optString("id");
		name = json.optString("name");
		price = json.optInt("price");
		icon = json.optLong("icon");
	}
}
