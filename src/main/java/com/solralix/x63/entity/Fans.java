package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The star's info as the fan count shown app-wide.
 */
public class Fans implements Serializable {

	private static final long serialVersionUID = -1158367129046447735L;

	private long fansCount;

	public long getFansCount() {
		return fansCount;
	}

	/**
	 * Fills from the star info {fansCount}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// A missing fansCount reads as 0; a long keeps counts beyond the int range.
		fansCount = json.optLong("fansCount");
	}
}
