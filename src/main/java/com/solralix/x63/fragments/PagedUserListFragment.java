/*
 * Base class for user lists loaded page by page. A footer row shows loading, error, empty or end
 * text, and scrolling to the bottom asks for the next page. load starts a request, and onPage
 * appends the page and decides from its size whether more pages exist. The loading flag keeps one
 * request at a time, and hasMore stops requests after a short page. By default UsersTask sends
 * getUrl with uid, token, start, size and anything putParams adds, and reads attachment.users.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.adapter.VisitorListAdapter;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user list in pages of PAGE_SIZE, loaded again when it is scrolled to its end. A tap opens the
 * user's homepage. Subclasses name the request (getUrl, putParams) or load the page themselves
 * (load) and hand it to onPage.
 */
abstract class PagedUserListFragment extends UserListFragment {
	/**
	 * A page with fewer users than this is taken as the last one.
	 */
	static final int PAGE_SIZE = 20;

	protected List<Object> users = new ArrayList<Object>();
	protected String guid;
	protected ListView listView;
	protected View footerView;
	protected boolean hasMore = true;
	protected boolean loading;

	protected String getUrl() {
		return null;
	}

	protected void putParams(HashMap<String, String> paras) {
	}

	/**
	 * Can be overridden, so a subclass can build the URL from the same parameters another way.
	 */
	protected String buildUrl(HashMap<String, String> paras) {
		return ServerStub.buildURL(paras, getUrl());
	}

	protected int getLayout() {
		return R.layout.user_list_comm_layout;
	}

	protected VisitorListAdapter buildAdapter() {
		return new VisitorListAdapter(users, getActivity(), guid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout(), null);
		listView = (ListView) view.findViewById(R.id.user_list);
		footerView = inflater.inflate(R.layout.foot_view, null);
		((TextView) footerView.findViewById(R.id.comment_footer_tip)).setText(R.string.loading);
		listView.addFooterView(footerView);
		adapter = buildAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The footer is a list row too; a tap on it lands past the last user and is
				// ignored.
				if (position >= users.size()) {
					return;
				}
				openUser((UserInfo) users.get(position));
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so this holds once the footer comes into
				// view. users.size() > 0 leaves the first page to the load at the end of
				// onCreateView.
				if (hasMore && !loading && users.size() > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loading = true;
					load();
				}
			}
		});
		// Loads the first page only for a fresh list; a view rebuilt over users already loaded
		// does not reload them.
		if (users.size() == 0 && hasMore) {
			loading = true;
			load();
		}
		return view;
	}

	/**
	 * Opens the homepage of a tapped user.
	 */
	protected void openUser(UserInfo user) {
		Intent intent = new Intent(getActivity(), StubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("guid", user.getId());
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragmentclass", HomepageFragment.class);
		startActivity(intent);
	}

	/**
	 * Loads the page that starts at users.size(); the base sends getUrl with uid, token, start
	 * and size and reads attachment.users.
	 */
	protected void load() {
		new UsersTask().executeA(null, null);
	}

	/**
	 * Shows one loaded page; null means the request failed.
	 */
	protected void onPage(List<? extends UserInfo> page) {
		loading = false;
		// A failed page clears loading but keeps hasMore, so the next scroll to the bottom tries
		// the same start again.
		if (page == null) {
			((TextView) footerView.findViewById(R.id.comment_footer_tip)).setText(R.string.network_exception);
			return;
		}
		users.addAll(page);
		// For example, a page of 20 and then a page of 7 give 27 users and end paging with the
		// no-more text. A first page of 0 shows the empty text instead.
		if (page.size() < PAGE_SIZE) {
			hasMore = false;
			((TextView) footerView.findViewById(R.id.comment_footer_tip))
					.setText(users.size() == 0 ? R.string.user_list_empty : R.string.no_more_data);
		}
		adapter.notifyDataSetChanged();
	}

	class UsersTask extends com.solralix.x63.http.AsyncTask<Void, Void, List<UserInfo>> {
		@Override
		protected List<UserInfo> doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			// The start is the number of users already loaded: 0, then 20, then 40.
			paras.put("start", String.valueOf(users.size()));
			paras.put("size", String.valueOf(PAGE_SIZE));
			putParams(paras);
			JSONObject json = ServerStub.JSONRequest(buildUrl(paras), true, false);
			// Null, meaning no JSON or a status other than 200, becomes the network error footer
			// in onPage.
			if (json == null || json.optInt("status") != 200) {
				return null;
			}
			List<UserInfo> page = new ArrayList<UserInfo>();
			JSONObject attachment = json.optJSONObject("attachment");
			JSONArray array = attachment == null ? null : attachment.optJSONArray("users");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					UserInfo user = new UserInfo();
					user.fillThis(array.optJSONObject(i));
					page.add(user);
				}
			}
			return page;
		}

		@Override
		protected void onPostExecute(List<UserInfo> result) {
			if (getActivity() == null) {
				return;
			}
			onPage(result);
		}
	}
}
