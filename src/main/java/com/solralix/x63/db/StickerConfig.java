package com.solralix.x63.db;

/**
 * Columns of the sticker table kept by StickerProvider: one row per image of a downloaded pack.
 */
public class StickerConfig {
	public static final String TABLE_NAME = "sticker";
	/**
	 * Keep the column order: a cursor made with this projection is read in this order.
	 */
	public static final String[] STICKER_PROJECTION = new String[] { "_id", "aid", "adid", "mid", "suffix", "original",
			"thumbnails", "image", "aid_version" };
}
