/*
 * Splits one sticker set into pages of eight and gives the pager a MotionPageFragment for each
 * page. The caller sets totalCount and aid. getCount rounds the page count up, and getItem turns a
 * page index into a start offset. getItemPosition and destroyItem make the pager rebuild its pages
 * and drop their fragments whenever the data changes.
 */
package com.solralix.x63.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.io.Serializable;

public class MotionViewPagerAdapter extends FragmentStatePagerAdapter implements
		Serializable {
	private static final long serialVersionUID = 1231241230980923090L;
	private int totalCount;
	/**
	 * Must match the page size 8 used in the query of MotionPageFragment, or pages would overlap
	 * or skip items.
	 */
	private final int ITEM_COUNT = 8;
	private String aid = "";
	FragmentManager fm;

	public MotionViewPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.fm = fm;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	@Override
	public Fragment getItem(int pos) {
		// Page 2 starts at offset 2 * 8 = 16.
		int begin = pos * ITEM_COUNT;
		Bundle args = new Bundle();
		args.putInt("begin", begin);
		// With totalCount at 0 no set id is passed, so the page shows an empty grid.
		if (totalCount > 0) {
			args.putString("aid", aid);
		}
		return MotionPageFragment.newInstance(args);
	}

	@Override
	public int getCount() {
		// Rounds up: 17 items give 2 full pages plus 1 for the remainder, so 3 pages; 16 items
		// give 2 pages; 0 items give 0 pages.
		int count = totalCount / ITEM_COUNT;
		if (totalCount % ITEM_COUNT != 0) {
			count++;
		}
		return count;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Removes the page fragment in a separate transaction after the base class detaches it;
		// commitAllowingStateLoss lets this run after state was saved, and any exception it throws
		// is ignored.
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove((Fragment) object);
		try {
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager treat every page as gone on
		// notifyDataSetChanged, so a new aid or totalCount rebuilds all pages.
		return POSITION_NONE;
	}

}
