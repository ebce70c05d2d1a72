/*
 * Pages through groups of photos, creating one PhotoPkItemFragment per inner list. getItemPosition
 * always returns POSITION_NONE, so each notifyDataSetChanged makes the pager rebuild every page.
 * destroyItem also removes the fragment in its own transaction.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.PhotoPkItemFragment;

public class PhotoPKAdapter extends FragmentStatePagerAdapter {
	FragmentManager fm;
	ArrayList<ArrayList<XFile>> files;
	Context context;

	public PhotoPKAdapter(FragmentManager fm,
			ArrayList<ArrayList<XFile>> files, Context context) {
		super(fm);
		this.fm = fm;
		this.files = files;
		this.context = context;
	}

	public Fragment getItem(int position) {
		return PhotoPkItemFragment.newInstance(this.files.get(position),
				this.context);
	}

	@Override
	public int getCount() {

		return this.files.size();
	}

	public void setData(ArrayList<ArrayList<XFile>> files) {
		// Copies into the existing list rather than replacing it. A null list or the same list
		// does nothing, and the method does not notify the pager.
		if (files != null && files != this.files) {

			this.files.clear();
			this.files.addAll(files);
		}
	}

	public ArrayList<ArrayList<XFile>> getFiles() {
		return this.files;
	}

	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
		FragmentTransaction ft = this.fm.beginTransaction();
		ft.remove((Fragment) object);
		try {
			// Any exception from the commit is ignored.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {

		}
	}

	@Override
	public int getItemPosition(Object object) {

		return POSITION_NONE;

	}

	public void finishUpdate(View container) {

		super.finishUpdate(container);
	}

}
