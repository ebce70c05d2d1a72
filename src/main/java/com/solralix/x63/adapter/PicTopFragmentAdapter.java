/*
 * Pages through PictureTopFragment pages, one for each integer in dates, and gives each page its
 * value in a Bundle under "date". destroyItem removes the fragment after the base call, so a page
 * that scrolls out of range is later built again through getItem rather than reattached.
 */
package com.solralix.x63.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solralix.x63.fragments.PictureTopFragment;

import java.util.ArrayList;
import java.util.List;

public class PicTopFragmentAdapter extends FragmentPagerAdapter {

	private List<Integer> dates = new ArrayList<Integer>();
	private FragmentManager fm;
	
	public PicTopFragmentAdapter(FragmentManager fm,List<Integer> dates) {
		super(fm);
		this.fm = fm;
		this.dates = dates;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("date", dates.get(position));
		return PictureTopFragment.newInstance(bundle);
	}

	@Override
	public int getCount() {
		return dates.size();
	}
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		FragmentTransaction ft =fm.beginTransaction();
		ft.remove((Fragment)object);
		ft.commitAllowingStateLoss();
	}

}
