/*
 * Supplies a ViewPager with exactly three pages: my groups, discover and a group list flagged as
 * the main, titled one. getItem builds a new fragment for each position. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged recreates every page.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solralix.x63.fragments.MainDiscoverFragment;
import com.solralix.x63.fragments.MainMyGroupFragment;
import com.solralix.x63.fragments.NewGroupListFragment;

public class ViewPagerAdapter  extends FragmentStatePagerAdapter{
	private Context mContext;

	public ViewPagerAdapter(FragmentManager fm,Context mContext){
		super(fm);
		this.mContext=mContext;
	}
	@Override
	public Fragment getItem(int arg0) {

		Fragment ft = null;

		// A position outside 0 to 2 returns null.
		switch (arg0) {
		case 0:
			ft = MainMyGroupFragment.instance(mContext);
			break;
		case 1:
			ft=MainDiscoverFragment.instance(mContext);
			break;
		case 2:
			Bundle bundle=new Bundle();
			bundle.putBoolean("title", true);
			bundle.putBoolean("ismain", true);
			ft=NewGroupListFragment.newInstance(bundle);

			break;
		}
		return ft;
	}

	

	@Override
	public int getCount() {
		return 3;
	}
	

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
