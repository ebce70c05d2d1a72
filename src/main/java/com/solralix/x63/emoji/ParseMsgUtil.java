package com.solralix.x63.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts between the text form of emoji, "[e]code[/e]" (code = hex code point), the Unicode
 * characters a keyboard types, and image spans for display.
 */
public class ParseMsgUtil {
	/**
	 * Uppercase hex also matches; the code is lowercased before lookup because the stored codes
	 * are lowercase.
	 */
	private static final Pattern TAG = Pattern.compile("\\[e\\]([0-9a-fA-F]+)\\[/e\\]");

	/**
	 * The text with every known "[e]code[/e]" shown as its emoji image.
	 */
	public static SpannableStringBuilder convetToHtml(String msg, Context context) {
		// Null gives empty text.
		SpannableStringBuilder builder = new SpannableStringBuilder(msg == null ? "" : msg);
		addEmojiSpans(builder, context, 0);
		return builder;
	}

	/**
	 * Puts an image span over each known tag in the text that has none yet. size 0 means 20dp.
	 */
	static void addEmojiSpans(Spannable text, Context context, int size) {
		EmojiParser parser = EmojiParser.getInstance(context);
		if (size <= 0) {
			size = (int) (20 * context.getResources().getDisplayMetrics().density);
		}
		Matcher m = TAG.matcher(text);
		while (m.find()) {
			// Already-spanned tags are skipped, so calling this after every edit does not stack
			// images.
			if (text.getSpans(m.start(), m.end(), ImageSpan.class).length > 0) {
				continue;
			}
			int resId = parser.getResId(m.group(1).toLowerCase());
			// An unknown code stays visible as its literal tag.
			if (resId == 0) {
				continue;
			}
			Drawable d = context.getResources().getDrawable(resId);
			// The image is square, size × size in pixels.
			d.setBounds(0, 0, size, size);
			text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Outgoing text: every emoji character the app knows becomes "[e]code[/e]", the rest is kept.
	 */
	public static String convertToString(String msg) {
		if (msg == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		EmojiParser parser = EmojiParser.getInstance(com.solralix.x63.SolraLixDragonApp.app);
		int i = 0;
		while (i < msg.length()) {
			int cp = msg.codePointAt(i);
			String code = Integer.toHexString(cp);
			// Only code points above U+FFFF are checked. BMP characters and unpaired surrogates
			// are copied unchanged.
			if (cp > 0xffff && parser.isEmoji(code)) {
				sb.append("[e]").append(code).append("[/e]");
			} else {
				sb.appendCodePoint(cp);
			}
			// Moves on by 2 for a surrogate pair and by 1 otherwise.
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * The same conversion for profile fields (nick, sign).
	 */
	public static String convertToMsg(String msg, Context context) {
		// context is not used.
		return convertToString(msg);
	}

	public static void setTextViewEmoji(String msg, TextView textView) {
		textView.setText(convetToHtml(msg, textView.getContext()), TextView.BufferType.SPANNABLE);
	}
}
