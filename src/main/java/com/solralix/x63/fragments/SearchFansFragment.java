/*
 * Searches users by the nickname typed into the search box, on top of the paged user list kept by
 * the base class. A search empties the list and loads again from the start. Each load sends the
 * nick and the number of users already listed.
 */
package com.solralix.x63.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solralix.x63.R;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.SearchFansTask;

import java.util.List;

/**
 * Searches the star app's users by nickname; an empty search lists them all. Rows open the
 * user's homepage.
 */
public class SearchFansFragment extends PagedUserListFragment {
	private EditText searchEdit;
	/**
	 * Stays empty until the first search, so any load before one sends an empty nick.
	 */
	private String nick = "";

	public static SearchFansFragment newInstance() {
		return new SearchFansFragment();
	}

	@Override
	protected int getLayout() {
		return R.layout.search_fans;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		searchEdit = (EditText) view.findViewById(R.id.search_edit);
		view.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap during a running load is dropped, so a search does not start a second
				// request alongside it.
				if (loading) {
					return;
				}
				nick = searchEdit.getText().toString().trim();
				users.clear();
				adapter.notifyDataSetChanged();
				hasMore = true;
				loading = true;
				load();
			}
		});
		return view;
	}

	@Override
	protected void load() {
		// The offset is the count already listed. Right after a search has cleared the list it is
		// "0"; after one page of n users it is n.
		new SearchFansTask(getActivity(), nick, String.valueOf(users.size()), new SearchFansTask.SearchFansCallback() {
			@Override
			public void postFans(List<UserInfo> result) {
				// A page that arrives after the fragment has been detached is dropped.
				if (getActivity() != null) {
					onPage(result);
				}
			}
		}).executeA(null, null);
	}
}
