/*
 * Lists the user's friends with check boxes, filtered by the nickname in the search box, one page
 * at a time through SearchFriendTask. The first page loads when the view is built with an empty
 * list, and reaching the end of the list loads the next page. The search button clears the list
 * and restarts at offset 0. loading and hasMore gate these loads, and getCheckedList reads the
 * checked friends back from the adapter.
 */
package com.solralix.x63.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.solralix.x63.R;
import com.solralix.x63.adapter.CheckUserAdapter;
import com.solralix.x63.data.OptionalUser;
import com.solralix.x63.http.task.SearchFriendTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the friends a gift goes to: the user's friends, filtered by nickname, each with a check
 * box. getCheckedList gives the checked ones.
 */
public class SearchFriendFragment extends Fragment {
	private List<OptionalUser> friends = new ArrayList<OptionalUser>();
	private CheckUserAdapter adapter;
	private EditText searchEdit;
	private String nick = "";
	private boolean hasMore = true;
	private boolean loading;

	public static SearchFriendFragment newInstance() {
		return new SearchFriendFragment();
	}

	@SuppressWarnings("unchecked")
	public ArrayList<OptionalUser> getCheckedList() {
		// Before onCreateView has built the adapter, this returns an empty list rather than null.
		return adapter == null ? new ArrayList<OptionalUser>() : adapter.getCheckedList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the search_fans layout, which supplies user_list, search_edit and search_btn.
		View view = inflater.inflate(R.layout.search_fans, null);
		ListView listView = (ListView) view.findViewById(R.id.user_list);
		searchEdit = (EditText) view.findViewById(R.id.search_edit);
		adapter = new CheckUserAdapter(friends, getActivity());
		listView.setAdapter(adapter);
		view.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a page is loading. The clear and reset below run only
				// when the search is actually restarted.
				if (loading) {
					return;
				}
				nick = searchEdit.getText().toString().trim();
				friends.clear();
				adapter.notifyDataSetChanged();
				hasMore = true;
				load();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Asks for the next page only when the last row is in view, the last page was full
				// and no load is running. It also needs a non-empty list, since the first page
				// comes from onCreateView.
				if (hasMore && !loading && friends.size() > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					load();
				}
			}
		});
		// Only loads when no friends are held. A view rebuilt while friends are kept shows them
		// again without a new request.
		if (friends.size() == 0) {
			load();
		}
		return view;
	}

	private void load() {
		// Set before the request goes out, so scroll events during it cannot start another load.
		loading = true;
		new SearchFriendTask(getActivity(), nick, String.valueOf(friends.size()), new SearchFriendTask.SearchFriendsCallback() {
			@Override
			public void onPostFriends(List<OptionalUser> result) {
				loading = false;
				// A page shorter than DEFAULT_SIZE is taken as the last one. With a size of 20, a
				// reply of 7 sets hasMore to false, and scrolling stops loading.
				if (result.size() < Integer.parseInt(SearchFriendTask.DEFAULT_SIZE)) {
					hasMore = false;
				}
				friends.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}).executeA(null, null);
	}
}
