package com.solralix.x63.fragments;

import android.os.Bundle;

import com.solralix.x63.http.Constants;

/**
 * Users near the current user, by the location the app last sent.
 */
public class ArounderFragment extends PagedUserListFragment {

	public static ArounderFragment newInstance(Bundle bundle) {
		ArounderFragment fragment = new ArounderFragment();
		fragment.setArguments(bundle);
		// The bundle must not be null. guid is null when the bundle has no "guid".
		fragment.guid = bundle.getString("guid");
		return fragment;
	}

	@Override
	protected String getUrl() {
		return Constants.GETAROUNDERS;
	}
}
