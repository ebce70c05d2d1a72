package com.solralix.x63.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * A page of a user's collection, grouped by day.
 */
public class Collects implements Serializable {

	private static final long serialVersionUID = -6064869440553640785L;

	private int total;

	private List<DayStarPoints> dayCollects = new ArrayList<DayStarPoints>();

	public int getTotal() {
		return total;
	}

	public List<DayStarPoints> getDayCollects() {
		return dayCollects;
	}

	/**
	 * Reads a whole reply {status, attachment{total, days[{time, slms[]}]}}; null or a failed
	 * reply leaves it empty.
	 */
	public void parseJSON(JSONObject json) {
		// Any status but 200, or a missing attachment, keeps the previous total and days. On a
		// fresh object that means 0 and an empty list.
		if (json == null || json.optInt("status") != 200) {
			return;
		}
		json = json.optJSONObject("attachment");
		if (json == null) {
			return;
		}
		total = json.optInt("total");
		dayCollects = DayStarPoints.parseDays(json.optJSONArray("days"));
	}
}
