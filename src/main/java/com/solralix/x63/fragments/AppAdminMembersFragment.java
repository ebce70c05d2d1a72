package com.solralix.x63.fragments;

import com.solralix.x63.http.Constants;

/**
 * The star app's admins and masters (the "app_admins" list opened from the star's avatar).
 */
public class AppAdminMembersFragment extends PagedUserListFragment {

	public static AppAdminMembersFragment newInstance() {
		return new AppAdminMembersFragment();
	}

	@Override
	protected String getUrl() {
		// Supplies the endpoint that PagedUserListFragment pages through.
		return Constants.GETAPPADMINS;
	}
}
