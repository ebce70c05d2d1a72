package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One flower offer: flowerCount flowers for price coins, bought as goods type xptype.
 */
public class FlowerPriceItem implements Serializable {

	private static final long serialVersionUID = -2536019815563129702L;

	private int flowerCount;

	private int price;

	private int xptype;

	public int getFlowerCount() {
		return flowerCount;
	}

	public int getPrice() {
		return price;
	}

	public int getXptype() {
		return xptype;
	}

	/**
	 * Fills from {flowerCount, price, xptype}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// Absent keys read as 0, e.g. {flowerCount:10} gives 10 flowers at price 0 with xptype 0.
		flowerCount = json.optInt("flowerCount");
		price = json.optInt("price");
		xptype = json.optInt("xptype");
	}
}
