package com.solralix.snake.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A song of the MiLa rank: its name, cover media id (hmid), wins, singer, and the song it
 * replaced in the rank (lastChgSing), if any.
 */
public class SingModel implements Serializable {

	private static final long serialVersionUID = -5361792082176604301L;

	private long hmid;

	private String name;

	private int winCount;

	private UserModel singer;

	private SingModel lastChgSing;

	public long getHmid() {
		return hmid;
	}

	public String getName() {
		// getName never returns null; a missing name becomes "".
		if (name == null) {
			name = "";
		}
		return name;
	}

	public int getWinCount() {
		return winCount;
	}

	public UserModel getSinger() {
		// getSinger never returns null, so callers can read the nick without a check.
		if (singer == null) {
			singer = new UserModel();
		}
		return singer;
	}

	public SingModel getLastChgSing() {
		return lastChgSing;
	}

	/**
	 * Fills from {hmid, name, winCount, singer{}, lastChgSing{}}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		hmid = json.optLong("hmid");
		name = json.optString("name");
		winCount = json.optInt("winCount");
		// singer is always replaced. When "singer" is absent, UserModel.fillThis(null) returns and
		// leaves an empty model.
		singer = new UserModel();
		singer.fillThis(json.optJSONObject("singer"));
		JSONObject last = json.optJSONObject("lastChgSing");
		// When "lastChgSing" is absent, lastChgSing keeps whatever it held before this call.
		if (last != null) {
			lastChgSing = new SingModel();
			lastChgSing.fillThis(last);
		}
	}
}
