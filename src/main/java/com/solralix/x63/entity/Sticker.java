/*
 * Describes a sticker set, a Commodity with a cover and a list of MotionItem entries. It keeps a
 * shared static list, stickers, which the static lookups search by aid without regard to case.
 * fillOne fills the inherited fields and this class's own fields, including items, from one JSON
 * object. getItemVersion, isItemAvailable, isItemVip and isItemFree answer from whatever stickers
 * holds when they are called.
 */
package com.solralix.x63.entity;

import com.solralix.x63.emoji.MotionItem;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sticker extends Commodity implements Serializable {

	private static final long serialVersionUID = 380068101231342687L;

	/**
	 * Shared by all callers and never filled in this class. While it is empty, the static lookups
	 * return 0 or false.
	 */
	public static java.util.ArrayList<Sticker> stickers = new ArrayList<Sticker>();

	public static final int STATUS_INIT = 0;

	public static final int STATUS_SELLING = 10;

	public static final int STATUS_UNSELL = 20;

	public static final int FREE = 1;

	public static final int UN_FREE = 0;

	public static final int AVAILABLE = 1;

	public static final int UNAVAILABLE = 0;

	/**
	 * item 的描述
	 */
	String describe;

	int vip;

	/**
	 * 作者信息
	 */
	UserInfo author;

	/**
	 * 创建时间
	 */
	String createTime;

	/**
	 * Set from the JSON "modifyTime" and read by getItemVersion.
	 */
	private long aid_version;

	/**
	 * item list
	 */
	java.util.ArrayList<MotionItem> items;

	public long getAid_version() {
		return aid_version;
	}

	public void setAid_version(long aid_version) {
		this.aid_version = aid_version;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getDescribe() {
		if (describe == null) {
			describe = "";
		}
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public UserInfo getAuthor() {
		if (author == null) {
			author = new UserInfo();
		}
		return author;
	}

	public void setAuthor(UserInfo author) {
		this.author = author;
	}

	public String getCreateTime() {
		if (createTime == null) {
			createTime = "";
		}
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public java.util.ArrayList<MotionItem> getItems() {
		if (items == null) {
			items = new ArrayList<MotionItem>();
		}
		return items;
	}

	public void setItems(java.util.ArrayList<MotionItem> items) {
		this.items = items;
	}

	/**
	 * @param aid
	 * @return 单个item在本地已保存的版本号
	 */
	public static long getItemVersion(String aid) {
		// The loop has no break, so when several stickers match, the last one's version wins; 0
		// means no match.
		long version = 0;
		for (Sticker sticker : stickers) {
			if (sticker.getAid().equalsIgnoreCase(aid)) {
				version = sticker.getAid_version();
			}
		}
		return version;
	}

	/**
	 * A matching sticker that is free or VIP is available, and a non-free one needs available ==
	 * AVAILABLE. A non-free match with available 0, or a match whose free value is neither 0 nor
	 * 1, ends the search with false. A non-free match with another nonzero available value lets
	 * the loop try later matches.
	 */
	public static boolean isItemAvailable(String aid) {
		boolean available = false;
		for (Sticker sticker : stickers) {
			if (sticker.getAid().equalsIgnoreCase(aid)) {
				if (sticker.getFree() == FREE || sticker.getVip() != 0) {
					available = true;
					break;
				} else if (sticker.getFree() == UN_FREE
						&& sticker.getAvailable() != 0) {
					if (sticker.getAvailable() == AVAILABLE) {
						available = true;
						break;
					}
				} else {
					break;
				}
			}
		}

		return available;
	}

	/**
	 * Only the first matching sticker decides: a nonzero vip gives true.
	 */
	public static boolean isItemVip(String aid) {
		boolean vip = false;
		for (Sticker sticker : stickers) {
			if (sticker.getAid().equalsIgnoreCase(aid)) {
				if (sticker.getVip() != 0) {
					vip = true;
				} else {
					vip = false;
				}
				break;
			}
		}
		return vip;
	}

	/**
	 * The first match with free 1 or 0 decides. Matches with any other free value are skipped, and
	 * if no match decides, the result is false.
	 */
	public static boolean isItemFree(String aid) {
		boolean free = false;
		for (Sticker sticker : stickers) {
			if (sticker.getAid().equalsIgnoreCase(aid)) {
				if (sticker.getFree() == FREE) {
					free = true;
					break;
				} else if (sticker.getFree() == UN_FREE) {
					free = false;
					break;
				}
			}
		}
		return free;

	}
	
	public static boolean isItemSelling(String aid){
		return false;
	}
	
	@Override
	public void fillOne(JSONObject object) {
		// A null object leaves every field unchanged. Otherwise items is replaced by a new list,
		// which stays empty when the "list" array is missing.
		if (object != null) {
			aid = object.optString("aid");
			name = object.optString("name");
			free = object.optInt("free");
			available = object.optInt("available");
			coverItem = new MotionItem();
			coverItem.fillOne(object.optJSONObject("cover"));
			describe = object.optString("descrp");
			author = new UserInfo();
			author.fillThis(object.optJSONObject("author"));
			createTime = object.optString("createTime");
			this.setAid_version(object.optLong("modifyTime"));

			items = new ArrayList<MotionItem>();
			JSONArray itemArray = object.optJSONArray("list");
			if (itemArray != null) {
				for (int i = 0; i < itemArray.length(); i++) {
					MotionItem item = new MotionItem();
					item.fillOne(itemArray.optJSONObject(i));
					items.add(item);
				}
			}
		}

	}
}
