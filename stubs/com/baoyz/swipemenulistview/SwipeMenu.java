// Stand-in for the SwipeMenuListView library (not served by any registry here): the items of one row's menu.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	private final List<String> items = new ArrayList<String>();

	public void addMenuItem(String title) {
		items.add(title);
	}

	public List<String> getMenuItems() {
		return items;
	}
}
