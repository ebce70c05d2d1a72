package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The posts of one day (time in ms) on a homepage or in a collection.
 */
public class DayStarPoints implements Serializable {

	private static final long serialVersionUID = -838401622419508297L;

	private long time;

	private List<StarPoint> starPoints = new ArrayList<StarPoint>();

	public long getTime() {
		return time;
	}

	public List<StarPoint> getStarPoints() {
		if (starPoints == null) {
			starPoints = new ArrayList<StarPoint>();
		}
		return starPoints;
	}

	/**
	 * Fills from {time, slms[]}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// 0 when missing.
		time = json.optLong("time");
		// Each fill replaces the list. One StarPoint is added per slot, including slots that are
		// not objects.
		starPoints = new ArrayList<StarPoint>();
		JSONArray array = json.optJSONArray("slms");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				StarPoint one = new StarPoint();
				one.fillThis(array.optJSONObject(i));
				starPoints.add(one);
			}
		}
	}

	/**
	 * The days of a "days" array; empty for null.
	 */
	static List<DayStarPoints> parseDays(JSONArray array) {
		// Shared by Day and Collects. One entry is added per array slot, and the list is the
		// entity ArrayList.
		List<DayStarPoints> days = new ArrayList<DayStarPoints>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				DayStarPoints day = new DayStarPoints();
				day.fillThis(array.optJSONObject(i));
				days.add(day);
			}
		}
		return days;
	}
}
