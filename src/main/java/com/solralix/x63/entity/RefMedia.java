package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A video or music of a post that is referenced by its outside page url (source) instead of
 * being uploaded.
 */
public class RefMedia implements Serializable {

	private static final long serialVersionUID = 2096012353413017180L;

	private String source;

	/**
	 * Never null; "" when no source was given.
	 */
	public String getSource() {
		if (source == null) {
			source = "";
		}
		return source;
	}

	/**
	 * Fills from {source}.
	 */
	public void fillOne(JSONObject json) {
		if (json == null) {
			return;
		}
		source = json.optString("source");
	}
}
