package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One VIP offer: title, intro, price in coins and its goods type.
 */
public class VipPrice implements Serializable {

	private static final long serialVersionUID = 4716250391811553002L;

	private String title;

	private String intro;

	private int price;

	private int xptype;

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public int getPrice() {
		return price;
	}

	public int getXptype() {
		return xptype;
	}

	/**
	 * Fills from {title, intro, price, xptype}.
	 */
	public void fillThis(JSONObject json) {
		// A null json keeps the current fields. Missing keys become "" for the strings and 0 for
		// price and xptype.
		if (json == null) {
			return;
		}
		title = json.optString("title");
		intro = json.optString("intro");
		price = json.optInt("price");
		xptype = json.optInt("xptype");
	}
}
