/*
 * Searches groups by name each time a local broadcast with ACTION carries a keyword, and lists the
 * results through HotGroupAdapter. Each search cancels the previous SearchTask, clears the list,
 * shows a loading tip and fetches one page of up to 20 groups, with no further paging. isMain,
 * read from the arguments, picks buildSpecialURL over buildURL for the request. The receiver lives
 * from onCreate to onDestroy, and onDestroy also cancels a running search.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.adapter.HotGroupAdapter;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The group page of the group search: finds groups by the name GroupSearchActivity broadcasts
 * ("com.solralix.search.group.action", extra "key"). A tap opens the group's page.
 */
public class MainSearchGroupFragment extends Fragment {
	public static final String ACTION = "com.solralix.search.group.action";
	private boolean isMain;
	private List<Ftuan> groups = new ArrayList<Ftuan>();
	private HotGroupAdapter adapter;
	private TextView tipView;
	private SearchTask task;

	public MainSearchGroupFragment() {
	}

	/**
	 * The flag travels in the arguments, so onCreate can read it back even when the fragment is
	 * recreated through the no-argument constructor.
	 */
	public MainSearchGroupFragment(boolean isMain) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ismain", isMain);
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isMain = getArguments() != null && getArguments().getBoolean("ismain");
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(searchReceiver, new IntentFilter(ACTION));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ftuansearchfragment, null);
		tipView = (TextView) view.findViewById(R.id.search_tip);
		ListView listView = (ListView) view.findViewById(R.id.group_list);
		adapter = new HotGroupAdapter(getActivity(), groups);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(searchReceiver);
		if (task != null) {
			task.cancel(true);
		}
	}

	/** Empties the results, as when the other search page is chosen. */
	public void clearData() {
		groups.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// The tip stays hidden after clearing, and the receiver shows it again for a new
			// search.
			tipView.setVisibility(View.GONE);
		}
	}

	private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// No search starts before onCreateView has built the adapter and the tip view it
			// updates.
			if (adapter == null) {
				return;
			}
			if (task != null) {
				task.cancel(true);
			}
			clearData();
			tipView.setText(R.string.loading);
			tipView.setVisibility(View.VISIBLE);
			// The keyword is trimmed, so leading and trailing spaces are not sent as part of the
			// name.
			task = new SearchTask(intent.getStringExtra("key").trim());
			task.executeA(null, null);
		}
	};

	class SearchTask extends com.solralix.x63.http.AsyncTask<Void, Void, List<Ftuan>> {
		private String key;

		SearchTask(String key) {
			this.key = key;
		}

		@Override
		protected List<Ftuan> doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("name", key);
			paras.put("start", "0");
			paras.put("size", "20");
			// NewGroupListFragment sends the same pmtfs value in its request.
			paras.put("pmtfs", "300-550,300-150,300-0");
			String url = isMain ? ServerStub.buildSpecialURL(paras, Constants.SEARCHFTUAN)
					: ServerStub.buildURL(paras, Constants.SEARCHFTUAN);
			JSONObject json = ServerStub.JSONRequest(url, true, false);
			// Null stands for a failed request, meaning no JSON or a status other than 200;
			// onPostExecute then shows the network error tip.
			if (json == null || json.optInt("status") != 200) {
				return null;
			}
			List<Ftuan> result = new ArrayList<Ftuan>();
			JSONObject attachment = json.optJSONObject("attachment");
			// A missing attachment or list gives an empty result, which shows the not-found tip
			// rather than an error.
			JSONArray array = attachment == null ? null : attachment.optJSONArray("list");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					Ftuan ftuan = new Ftuan();
					ftuan.fillThis(array.optJSONObject(i));
					result.add(ftuan);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Ftuan> result) {
			// getActivity() is null once the fragment is detached, and the result is then dropped.
			if (getActivity() == null) {
				return;
			}
			if (result == null) {
				tipView.setText(R.string.network_exception);
				return;
			}
			groups.addAll(result);
			adapter.notifyDataSetChanged();
			// An empty result keeps the tip visible with the not-found text; any result at all
			// hides it.
			if (result.size() == 0) {
				tipView.setText("没有找到相关饭团");
			} else {
				tipView.setVisibility(View.GONE);
			}
		}
	}
}
