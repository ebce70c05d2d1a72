package com.solralix.x63.entity;

import com.solralix.x63.emoji.MotionItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Goods of the sticker store: id (aid), name, whether free and available, and the cover.
 */
public class Commodity implements Serializable {

	private static final long serialVersionUID = -1000245130584317409L;

	String aid;

	String name;

	/**
	 * free and available are 0 when missing.
	 */
	int free;

	int available;

	MotionItem coverItem;

	public String getAid() {
		return aid;
	}

	public String getName() {
		return name;
	}

	public int getFree() {
		return free;
	}

	public int getAvailable() {
		return available;
	}

	public MotionItem getCoverItem() {
		return coverItem;
	}

	/**
	 * Fills from {aid, name, free, available, cover{}}.
	 */
	public void fillOne(JSONObject object) {
		if (object == null) {
			return;
		}
		aid = object.optString("aid");
		name = object.optString("name");
		free = object.optInt("free");
		available = object.optInt("available");
		// coverItem is non-null after any fill with an object, even without "cover". It is null
		// before the first fill.
		coverItem = new MotionItem();
		coverItem.fillOne(object.optJSONObject("cover"));
	}
}
