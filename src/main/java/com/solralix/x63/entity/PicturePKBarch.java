package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One batch of a photo PK: the pictures that took part, best first.
 */
public class PicturePKBarch implements Serializable {

	private static final long serialVersionUID = 7741389813302286014L;

	private List<PicturePKer> pkers = new ArrayList<PicturePKer>();

	/**
	 * Never null: the field starts as a list and fillThis only assigns new ones.
	 */
	public List<PicturePKer> getPkers() {
		return pkers;
	}

	/**
	 * Fills from {pkers[]}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// Replaced each fill; a null entry still adds an empty PicturePKer, so the server's order
		// and count are kept.
		pkers = new ArrayList<PicturePKer>();
		JSONArray array = json.optJSONArray("pkers");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				PicturePKer one = new PicturePKer();
				one.fillThis(array.optJSONObject(i));
				pkers.add(one);
			}
		}
	}
}
