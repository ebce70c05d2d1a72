package com.solralix.x63.entity;

import org.json.JSONObject;

/**
 * One picture in a photo PK: the picture atom and how many battles it won.
 */
public class PicturePKer extends XFile {

	private static final long serialVersionUID = -3117012880312458417L;

	private int winNum;

	public int getWinNum() {
		return winNum;
	}

	/**
	 * Fills from a picture atom with {winNum}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		fillAtom(json);
		// Marks the atom as a picture (300); winNum sits in the same object as the atom fields.
		setmType(300);
		winNum = json.optInt("winNum");
	}
}
