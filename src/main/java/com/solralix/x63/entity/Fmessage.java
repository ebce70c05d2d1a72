package com.solralix.x63.entity;

import com.solralix.x63.SolraLixDragonApp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One group chat message: the sender (info) and the message as its single letter.
 */
public class Fmessage extends UserLetters {

	private static final long serialVersionUID = 3311724012417702937L;

	/**
	 * Fills from one message {user{sender}, id, ctype, content, time, photo, media, item}; me is
	 * worked out from the sender when the reply does not give it.
	 */
	@Override
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		UserInfo sender = new UserInfo();
		sender.fillThis(json.optJSONObject("user"));
		setInfo(sender);
		Letter letter = new Letter();
		letter.fillOne(json);
		// An explicit me from the server wins; otherwise a sender id equal to the current user's
		// id marks the message as sent by me. getId() never returns null.
		if (!json.has("me") && sender.getId().equals(SolraLixDragonApp.myuserid)) {
			letter.setMe(1);
		}
		// The message is always stored as a list of exactly one letter.
		ArrayList<Letter> letters = new ArrayList<Letter>();
		letters.add(letter);
		setLetters(letters);
	}

	/**
	 * The messages of array in its order; an empty list for null. total is the number read.
	 */
	public static ArrayList<Fmessage> parseJson(JSONArray array) {
		ArrayList<Fmessage> list = new ArrayList<Fmessage>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Fmessage one = new Fmessage();
				// A null entry still adds an empty message, so the list keeps one item per array
				// slot and total equals array.length().
				one.fillThis(array.optJSONObject(i));
				list.add(one);
			}
		}
		list.setTotal(list.size());
		return list;
	}
}
