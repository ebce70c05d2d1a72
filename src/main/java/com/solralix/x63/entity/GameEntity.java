package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A game a user plays, shown on the homepage: name and icon media id.
 */
public class GameEntity implements Serializable {

	private static final long serialVersionUID = 1632402183411622005L;

	private String name;

	private long icon;

	/**
	 * Never null.
	 */
	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public long getIcon() {
		return icon;
	}

	/**
	 * Fills from {name, icon}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		name = json.optString("name");
		// A media id, 0 when the reply has none.
		icon = json.optLong("icon");
	}
}
