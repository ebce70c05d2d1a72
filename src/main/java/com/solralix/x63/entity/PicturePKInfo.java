/*
 * Parses a day's "barches" array into batches, and each batch parses its own pictures, giving a
 * two-level list.
 */
package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One day of the photo PK: its batches.
 */
public class PicturePKInfo implements Serializable {

	private static final long serialVersionUID = -4936090577130315806L;

	private List<PicturePKBarch> barches = new ArrayList<PicturePKBarch>();

	public List<PicturePKBarch> getBarches() {
		return barches;
	}

	/**
	 * Fills from {barches[{pkers[]}]}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// The list is replaced, not appended to, so a refill drops old batches. A missing array
		// leaves it empty, and a null element still adds an empty batch, since
		// PicturePKBarch.fillThis returns on null.
		barches = new ArrayList<PicturePKBarch>();
		JSONArray array = json.optJSONArray("barches");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				PicturePKBarch one = new PicturePKBarch();
				one.fillThis(array.optJSONObject(i));
				barches.add(one);
			}
		}
	}
}
