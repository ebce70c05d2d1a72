package com.solralix.snake.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A singer of the MiLa singing app: nick and head face media id.
 */
public class UserModel implements Serializable {

	private static final long serialVersionUID = 2843509126738902119L;

	private String nick;

	private long headface;

	public String getNick() {
		// getNick never returns null.
		if (nick == null) {
			nick = "";
		}
		return nick;
	}

	public long getHeadface() {
		return headface;
	}

	/**
	 * Fills from {nick, headface}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// optString gives "" and optLong gives 0 for missing keys.
		nick = json.optString("nick");
		headface = json.optLong("headface");
	}
}
