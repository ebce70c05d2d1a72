package com.solralix.x63.entity;

import org.json.JSONObject;

/**
 * The purchase of flowers for a post; delEgg is the number of eggs the flowers removed.
 */
public class FlowerXpurchase extends Xpurchase {

	private static final long serialVersionUID = 6613720412360213981L;

	private int delEgg;

	public int getDelEgg() {
		return delEgg;
	}

	/**
	 * Fills from {xpurchase{...}, delEgg}.
	 */
	@Override
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// The purchase fields sit in the nested "xpurchase" object, while delEgg is read from the
		// outer one.
		super.fillThis(json.optJSONObject("xpurchase"));
		delEgg = json.optInt("delEgg");
	}
}
