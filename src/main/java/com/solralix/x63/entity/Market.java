/*
 * Holds one market entry read from JSON. fillThis skips null input, and missing keys give type 0
 * and empty strings for id and mkey.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An offer-wall market configured for the app: type 101/102/103, its id and key.
 */
public class Market implements Serializable {

	private static final long serialVersionUID = -8837009457410419364L;

	private int type;

	private String id;

	private String mkey;

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getMkey() {
		return mkey;
	}

	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		type = json.optInt("type");
		id = json.optString("id");
		mkey = json.optString("mkey");
	}
}
