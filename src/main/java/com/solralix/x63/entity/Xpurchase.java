package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One purchase record returned by a pay request: its id, goods type (xptype), the coins paid and
 * the time.
 */
public class Xpurchase implements Serializable {

	private static final long serialVersionUID = -4402419208106001232L;

	private String id;

	private int xptype;

	private int price;

	private long createTime;

	public String getId() {
		return id;
	}

	public int getXptype() {
		return xptype;
	}

	public int getPrice() {
		return price;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Fills from {id, xptype, price, createTime}; null leaves it empty.
	 */
	public void fillThis(JSONObject json) {
		// A null json keeps the current fields. Missing keys become "" for id and 0 for xptype,
		// price and createTime.
		if (json == null) {
			return;
		}
		id = json.optString("id");
		xptype = json.optInt("xptype");
		price = json.optInt("price");
		createTime = json.optLong("createTime");
	}
}
