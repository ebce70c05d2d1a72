// Stand-in for the project's copy of the SwipeMenuListView library (not served by any registry here): the
// view holder of a row of the followed star apps list, with the views MainMyGroupAdapter binds.
package com.baoyz.swipemenulistview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SwipeMenuHolder {
	public ImageView myIce, myIsVip, hotIce;
	public TextView myTitle, myNews, myUnreadCount, myLevel, myUnderLineMar, myUnderLineMax, hotTitle, hotFans, haveGroup;
	public View myGroup, hotGroup, mTitle, firstTitleView, hotGroupTitle;

	public View getMyGroup() {
		return myGroup;
	}

	public ImageView getMyIce() {
		return myIce;
	}

	public TextView getMyLevel() {
		return myLevel;
	}

	public TextView getMyTitle() {
		return myTitle;
	}

	public TextView getMyNews() {
		return myNews;
	}

	public TextView getMyUnreadCount() {
		return myUnreadCount;
	}

	public ImageView getMyIsVip() {
		return myIsVip;
	}

	public TextView getMyUnderLineMar() {
		return myUnderLineMar;
	}

	public TextView getMyUnderLineMax() {
		return myUnderLineMax;
	}

	public ImageView getHotIce() {
		return hotIce;
	}

	public TextView getHotFans() {
		return hotFans;
	}

	public TextView getHotTitle() {
		return hotTitle;
	}

	public View getHotGroup() {
		return hotGroup;
	}
}
