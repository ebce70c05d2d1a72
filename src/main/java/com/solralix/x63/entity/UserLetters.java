package com.solralix.x63.entity;

import com.solralix.service.UploadFileThread;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The letters exchanged with one user (info), newest first; in a chat list each entry holds one
 * letter. sendState: 0 sent, 1 failed, 2 sending.
 */
public class UserLetters implements Serializable, UploadFileThread.Uploadable {

	private static final long serialVersionUID = -8017146853932871203L;

	private UserInfo info;

	private ArrayList<Letter> letters = new ArrayList<Letter>();

	private int sendState;

	public UserInfo getInfo() {
		// Creates an empty UserInfo on first read, so callers never get null, even after
		// setInfo(null).
		if (info == null) {
			info = new UserInfo();
		}
		return info;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}

	public ArrayList<Letter> getLetters() {
		// A null list, for example one passed to setLetters, is replaced by an empty one on read.
		if (letters == null) {
			letters = new ArrayList<Letter>();
		}
		return letters;
	}

	public void setLetters(ArrayList<Letter> letters) {
		this.letters = letters;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	/**
	 * Fills from one conversation {user{...}, letters[...]}: the partner and the letters, newest
	 * first.
	 */
	public void fillThis(JSONObject conversation) {
		if (conversation == null) {
			return;
		}
		// Both info and letters are replaced with new objects, so a list a caller got earlier is
		// left unchanged. A null conversation keeps the current contents.
		info = new UserInfo();
		info.fillThis(conversation.optJSONObject("user"));
		letters = new ArrayList<Letter>();
		JSONArray array = conversation.optJSONArray("letters");
		if (array != null) {
			// Every array element adds one Letter, so the list is as long as the array.
			for (int i = 0; i < array.length(); i++) {
				Letter letter = new Letter();
				letter.fillOne(array.optJSONObject(i));
				letters.add(letter);
			}
		}
	}

	/**
	 * Splits one conversation {user{...}, letters[...]} into one entry a letter, each carrying the
	 * partner's info, in the order of the reply (newest first).
	 */
	public static ArrayList<UserLetters> fillList(JSONObject conversation) {
		UserLetters all = new UserLetters();
		all.fillThis(conversation);
		ArrayList<UserLetters> list = new ArrayList<UserLetters>();
		for (Letter letter : all.getLetters()) {
			UserLetters one = new UserLetters();
			// Every entry shares the same UserInfo instance, so a change to it shows in all of
			// them.
			one.setInfo(all.getInfo());
			ArrayList<Letter> letters = new ArrayList<Letter>();
			letters.add(letter);
			one.setLetters(letters);
			list.add(one);
		}
		list.setTotal(list.size());
		return list;
	}

	@Override
	public String toString() {
		return "UserLetters [info=" + info + ", letters=" + letters + ", sendState=" + sendState + "]";
	}
}
