package com.solralix.x63.fragments;

import android.os.Bundle;

import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

/**
 * The users guid follows (type 0) or the fans of guid (type 1). In the main app the request goes
 * to the main server.
 */
public class FollowedFragment extends PagedUserListFragment {
	private int type;
	private boolean mainApp;

	public static FollowedFragment newInstance(Bundle bundle) {
		FollowedFragment fragment = new FollowedFragment();
		fragment.setArguments(bundle);
		fragment.guid = bundle.getString("guid");
		fragment.type = bundle.getInt("type");
		fragment.mainApp = bundle.getBoolean("main_app");
		return fragment;
	}

	@Override
	protected String getUrl() {
		return Constants.GETFOLLOWS;
	}

	@Override
	protected void putParams(HashMap<String, String> paras) {
		paras.put("guid", guid);
		// type picks the list: 0 for the users guid follows, 1 for the fans of guid.
		paras.put("type", String.valueOf(type));
	}

	@Override
	protected String buildUrl(HashMap<String, String> paras) {
		// Both branches send the same params. The main app uses buildSpecialURL and every other
		// app uses buildURL.
		return mainApp ? ServerStub.buildSpecialURL(paras, getUrl()) : ServerStub.buildURL(paras, getUrl());
	}
}
