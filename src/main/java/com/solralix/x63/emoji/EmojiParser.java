/*
 * Holds the app's built-in emoji codes in two ordered categories and resolves each code to a
 * drawable. isEmoji searches every category list for an exact match of the code. getResId looks up
 * the drawable named "emoji_" + code and caches the answer. ParseMsgUtil uses isEmoji to turn
 * typed characters into tags and getResId to draw tags as images. The object is a singleton built
 * on the application context.
 */
package com.solralix.x63.emoji;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The emoji the app draws itself: each code is the hex Unicode code point of the emoji and names
 * the drawable "emoji_" + code. Text carries them as "[e]code[/e]".
 */
public class EmojiParser {
	private static EmojiParser instance;

	/**
	 * Array order is display order. A code added here needs a drawable named "emoji_" + code, or
	 * getResId returns 0 and the tag stays as plain text.
	 */
	private static final String[] FACES = { "1f600", "1f601", "1f602", "1f603", "1f604", "1f605", "1f606", "1f607", "1f608", "1f609", "1f60a", "1f60b", "1f60c", "1f60d", "1f60e", "1f60f", "1f610", "1f611", "1f612", "1f613", "1f614", "1f615", "1f616", "1f617", "1f618", "1f619", "1f61a", "1f61b", "1f61c", "1f61d", "1f61e", "1f61f", "1f620", "1f621", "1f622", "1f623", "1f624", "1f625", "1f626", "1f627", "1f628", "1f629", "1f62a", "1f62b", "1f62c", "1f62d", "1f62e", "1f62f", "1f630", "1f631", "1f632", "1f633", "1f634", "1f635", "1f636", "1f637", "1f638", "1f639", "1f63a", "1f63b", "1f63c", "1f63d", "1f63e", "1f63f", "1f640", "1f645", "1f646", "1f648", "1f649", "1f64a", "1f64b", "1f64c", "1f64d", "1f64e", "1f64f" };
	private static final String[] OTHERS = { "1f319", "1f43c", "1f43d", "1f440", "1f442", "1f443", "1f444", "1f445", "1f446", "1f447", "1f448", "1f449", "1f44a", "1f44b", "1f44c", "1f44d", "1f44e", "1f44f", "1f450", "1f451", "1f452", "1f453", "1f466", "1f467", "1f468", "1f469", "1f470", "1f471", "1f472", "1f473", "1f474", "1f475", "1f476", "1f477", "1f478", "1f479", "1f480", "1f481", "1f482", "1f483", "1f484", "1f485", "1f48a", "1f48b", "1f48c", "1f48d", "1f48e", "1f48f", "1f493", "1f494", "1f498", "1f499", "1f525" };

	private final Context context;
	/**
	 * A LinkedHashMap keeps the categories in the order they are put in the constructor.
	 */
	private final LinkedHashMap<String, ArrayList<String>> emoMap = new LinkedHashMap<String, ArrayList<String>>();
	private final HashMap<String, Integer> resIds = new HashMap<String, Integer>();

	private EmojiParser(Context context) {
		// The application context is kept when there is one, so that the singleton does not hold
		// on to an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		emoMap.put("表情", new ArrayList<String>(Arrays.asList(FACES)));
		emoMap.put("人物", new ArrayList<String>(Arrays.asList(OTHERS)));
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser(context);
		}
		return instance;
	}

	/**
	 * Category name → its codes, in display order.
	 */
	public HashMap<String, ArrayList<String>> getEmoMap() {
		// Returns the live map, so changes a caller makes to it affect every later lookup.
		return emoMap;
	}

	/**
	 * Matching is exact, so codes must be lowercase hex; ParseMsgUtil lowercases tags, and
	 * Integer.toHexString already gives lowercase.
	 */
	public boolean isEmoji(String code) {
		for (ArrayList<String> codes : emoMap.values()) {
			if (codes.contains(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The drawable of a code, 0 when there is none.
	 */
	public int getResId(String code) {
		Integer id = resIds.get(code);
		if (id == null) {
			// getIdentifier returns 0 when there is no such drawable, and that 0 is cached as
			// well, so each missing code is looked up only once.
			id = context.getResources().getIdentifier("emoji_" + code, "drawable", "com.solralix.x63");
			resIds.put(code, id);
		}
		return id;
	}
}
