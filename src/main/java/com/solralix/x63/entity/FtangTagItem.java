/*
 * Holds one tag read from JSON. fillThis ignores null input; a missing id reads as 0 and a missing
 * name as an empty string.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One dining-hall (饭堂) tag: its id and name.
 */
public class FtangTagItem implements Serializable {

	private static final long serialVersionUID = -1207806744326316914L;

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optInt("id");
		name = json.optString("name");
	}
}
