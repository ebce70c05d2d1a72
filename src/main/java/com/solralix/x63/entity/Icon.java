/*
 * Keeps two integer lists read from JSON, one for each orientation. fillThis replaces both lists,
 * so a missing key leaves that orientation empty rather than keeping its old values.
 */
package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The place of one board icon: its rect values in landscape (horipos) and portrait (vertpos).
 */
public class Icon implements Serializable {

	private static final long serialVersionUID = 4990180618151934416L;

	private List<Integer> horipos = new ArrayList<Integer>();

	private List<Integer> vertpos = new ArrayList<Integer>();

	public List<Integer> getHoripos() {
		return horipos;
	}

	public List<Integer> getVertpos() {
		return vertpos;
	}

	/**
	 * Fills from {horipos[], vertpos[]}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		horipos = toList(json.optJSONArray("horipos"));
		vertpos = toList(json.optJSONArray("vertpos"));
	}

	/**
	 * optInt turns a non-numeric entry into 0, so the list keeps the array's length and positions;
	 * a null array gives an empty list.
	 */
	private static List<Integer> toList(JSONArray array) {
		List<Integer> list = new ArrayList<Integer>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optInt(i));
			}
		}
		return list;
	}
}
