package com.solralix.x63.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that shows every "[e]code[/e]" in its text, typed, pasted or set, as the emoji
 * image; getText() still holds the tags.
 */
public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Setting spans does not change the text, so this does not call the watcher again.
				// Tags that are already spanned are skipped. Images are 1.2 times the text size,
				// for example 48 px for 40 px text.
				ParseMsgUtil.addEmojiSpans(s, getContext(), (int) (getTextSize() * 1.2f));
			}
		});
	}
}
