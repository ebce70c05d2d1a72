package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that remembers a checked state (the caller swaps the image).
 */
public class StatusImageView extends ImageView {
	private boolean mChecked;

	public StatusImageView(Context context) {
		super(context);
	}

	public StatusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Only stores the flag; it neither redraws nor swaps the image.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
	}
}
