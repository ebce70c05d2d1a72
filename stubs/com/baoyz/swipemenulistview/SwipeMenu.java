// Stand-in for the SwipeMenuListView library (not served by any registry here): one row's menu, as the
// menu listener is handed it.
package com.baoyz.swipemenulistview;

public class SwipeMenu {
}
