// Stand-in for the SwipeMenuListView library (not served by any registry here): one row, its content and,
// beside it, the menu that a swipe to the left opens and a swipe to the right closes.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SwipeMenuLayout extends LinearLayout {
	private final View contentView;
	private final View menuView;

	public SwipeMenuLayout(View contentView, View menuView) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		setOrientation(HORIZONTAL);
		addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		menuView.setVisibility(GONE);
	}

	public View getContentView() {
		return contentView;
	}

	public void setOpen(boolean open) {
		menuView.setVisibility(open ? VISIBLE : GONE);
	}
}
