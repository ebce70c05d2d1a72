package com.solralix.x63.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Layout helpers for lists placed inside scrolling screens.
 */
public class Utility {

	/**
	 * Sets the grid's height to fit all its rows, so that it shows without scrolling inside a
	 * scroll view.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// One item per row is measured, the first of each row, so every row counts as tall as its
		// first item. Vertical spacing between rows is not added.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			// measure(0, 0) is UNSPECIFIED in both directions, so the item reports its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
