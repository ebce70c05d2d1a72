package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * A page of a homepage's posts grouped by day, and the total number of days.
 */
public class Day implements Serializable {

	private static final long serialVersionUID = 2442035434924170105L;

	private int total;

	private List<DayStarPoints> dayStarPoints = new ArrayList<DayStarPoints>();

	public int getTotal() {
		return total;
	}

	public List<DayStarPoints> getDayStarPoints() {
		return dayStarPoints;
	}

	/**
	 * Fills from {total, days[{time, slms[]}]}.
	 */
	public void fillThis(JSONObject json) {
		// Unlike Collects.parseJSON, this takes the attachment itself and checks no status. Each
		// call replaces the days.
		if (json == null) {
			return;
		}
		total = json.optInt("total");
		dayStarPoints = DayStarPoints.parseDays(json.optJSONArray("days"));
	}
}
