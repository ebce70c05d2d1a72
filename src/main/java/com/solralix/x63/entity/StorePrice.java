package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The price of one kind of goods (type = xptype: 200 emoji, 300 group extension, 402 video, 403
 * photo, 404 audio): price, and vPrice for VIP users.
 */
public class StorePrice implements Serializable {

	private static final long serialVersionUID = 2469110850683212361L;

	private int type;

	private int price;

	private int vPrice;

	public int getType() {
		return type;
	}

	public int getPrice() {
		return price;
	}

	public int getvPrice() {
		return vPrice;
	}

	/**
	 * Fills from {type, price, vPrice}.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// the store's price list names the kind "xptype" and the VIP price "vprice", as purchases do
		type = json.optInt("type", json.optInt("xptype"));
		price = json.optInt("price");
		// e.g. {xptype:402, price:10, vprice:8} gives type 402, price 10, vPrice 8; "type" and
		// "vPrice" win when both spellings are given.
		vPrice = json.optInt("vPrice", json.optInt("vprice"));
	}
}
