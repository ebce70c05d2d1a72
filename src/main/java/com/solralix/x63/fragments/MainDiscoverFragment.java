package com.solralix.x63.fragments;

import android.content.Context;

/**
 * The discover page of the main (hub) app's pager: the same server channels as FindFragment.
 */
public class MainDiscoverFragment extends FindFragment {

	/**
	 * context is not used, and every call returns a new fragment.
	 */
	public static MainDiscoverFragment instance(Context context) {
		return new MainDiscoverFragment();
	}
}
