package com.solralix.x63.utils;

import android.view.View;

/**
 * Adjusts shared layouts for this build: removes what it does not offer and sets backgrounds.
 */
public class DIYAppUtil {

	/**
	 * GONE also frees the view's space in the layout, unlike INVISIBLE.
	 */
	public static void setViewGone(View view) {
		view.setVisibility(View.GONE);
	}

	public static void setViewBack(View view, int drawableRes) {
		view.setBackgroundResource(drawableRes);
	}
}
