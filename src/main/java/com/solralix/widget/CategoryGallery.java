/*
 * onFling ignores velocity and turns each fling into a single left or right arrow key press, which
 * makes the base Gallery step exactly one item.
 */
package com.solralix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that moves one item per fling, like turning pages.
 */
@SuppressWarnings("deprecation")
public class CategoryGallery extends Gallery {

	public CategoryGallery(Context context) {
		super(context);
	}

	public CategoryGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A finger moving right shows the previous item; if either event is null the fling counts
		// as moving left and advances.
		boolean toLeft = e1 != null && e2 != null && e2.getX() > e1.getX();
		onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
