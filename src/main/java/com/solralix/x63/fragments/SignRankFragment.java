package com.solralix.x63.fragments;

import com.solralix.x63.adapter.VisitorListAdapter;
import com.solralix.x63.http.Constants;

/**
 * Ranking of the star app's fans by sign-in streak; each row shows its rank and streak days.
 */
public class SignRankFragment extends PagedUserListFragment {

	public static SignRankFragment newInstance() {
		return new SignRankFragment();
	}

	@Override
	protected String getUrl() {
		return Constants.SIGN_RANK;
	}

	@Override
	protected VisitorListAdapter buildAdapter() {
		// Same paged request as the base (uid, token, start, size) sent to SIGN_RANK; only the
		// adapter's row mode differs.
		VisitorListAdapter adapter = super.buildAdapter();
		adapter.setSignList(true);
		return adapter;
	}
}
