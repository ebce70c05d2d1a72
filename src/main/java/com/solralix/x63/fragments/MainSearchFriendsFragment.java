/*
 * Runs a user search each time a local broadcast with ACTION arrives. It reuses the paged list of
 * PagedUserListFragment, but loads each page through SearchFansTask with the keyword and the
 * number of users already shown as the start. hasMore starts false, so the base class loads
 * nothing before a keyword arrives. In the main app ("ismain"), a tapped user opens
 * MainHomepageFragment in MainStubActivity instead of the base homepage. The receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.x63.MainStubActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.SearchFansTask;

import java.util.List;

/**
 * The people page of the group search: searches users by the nickname GroupSearchActivity
 * broadcasts ("com.solralix.search.friend.action", extra "key").
 */
public class MainSearchFriendsFragment extends PagedUserListFragment {
	public static final String ACTION = "com.solralix.search.friend.action";
	private boolean isMain;
	private String key = "";

	public MainSearchFriendsFragment() {
		// Without this, the base onCreateView would load a first page with an empty keyword.
		hasMore = false;
	}

	public static MainSearchFriendsFragment newInstance(boolean isMain) {
		MainSearchFriendsFragment fragment = new MainSearchFriendsFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("ismain", isMain);
		fragment.setArguments(bundle);
		fragment.isMain = isMain;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMain = getArguments() != null && getArguments().getBoolean("ismain");
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(searchReceiver, new IntentFilter(ACTION));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		((TextView) footerView.findViewById(R.id.comment_footer_tip)).setText("");
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(searchReceiver);
	}

	/** Empties the results, as when the other search page is chosen. */
	public void clearData() {
		users.clear();
		hasMore = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			((TextView) footerView.findViewById(R.id.comment_footer_tip)).setText("");
		}
	}

	@Override
	protected void openUser(UserInfo user) {
		if (!isMain) {
			super.openUser(user);
			return;
		}
		Intent intent = new Intent(getActivity(), MainStubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("guid", user.getId());
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragmentclass", MainHomepageFragment.class);
		startActivity(intent);
	}

	@Override
	protected void load() {
		// users.size() is the start offset, so the page after the first 20 results starts at "20".
		// Results that arrive after the fragment has lost its activity are dropped.
		new SearchFansTask(getActivity(), key, String.valueOf(users.size()), new SearchFansTask.SearchFansCallback() {
			@Override
			public void postFans(List<UserInfo> result) {
				if (getActivity() != null) {
					onPage(result);
				}
			}
		}).executeA(null, null);
	}

	private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored before the view exists and while a page is still loading, so
			// a keyword sent during a load is not searched.
			if (adapter == null || loading) {
				return;
			}
			key = intent.getStringExtra("key").trim();
			clearData();
			// clearData turns hasMore off, so it is set back on here to let scrolling fetch more
			// pages of the new search.
			hasMore = true;
			loading = true;
			((TextView) footerView.findViewById(R.id.comment_footer_tip)).setText(R.string.loading);
			load();
		}
	};
}
