/*
 * Lists the user's groups from GETMYFTUAN and keeps them current with two local broadcasts.
 * FANTUANNEW copies unread counts from GroupListFragment.ftuanMap, and
 * "com.solralix.group.update.action" reloads the whole list. The list is fetched again each time
 * the view is created. "title" shows the title bar, and "ismain" chooses buildSpecialURL and is
 * also passed to the adapter. Both receivers are registered in onCreate and removed in onDestroy.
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

import com.solralix.service.FanTuanService;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.adapter.NewGroupListAdapter;
import com.solralix.x63.entity.FtuanConversation;
import com.solralix.x63.entity.FtuanConversationsEntity;
import com.solralix.x63.entity.FtuanNewsConversation;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The groups the user owns or joined, pinned ones first; a tap opens the group chat. In the main
 * app ("ismain") the list covers the groups of every star app.
 */
public class NewGroupListFragment extends Fragment {
	private boolean showTitle;
	private boolean isMain;
	private List<FtuanConversation> groups = new ArrayList<FtuanConversation>();
	private NewGroupListAdapter adapter;
	private TextView emptyView;
	private View progress;

	public NewGroupListFragment() {
	}

	public NewGroupListFragment(Bundle bundle) {
		setArguments(bundle);
	}

	public static NewGroupListFragment newInstance(Bundle bundle) {
		return new NewGroupListFragment(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Missing arguments leave both flags false: no title bar and the regular URL.
			showTitle = getArguments().getBoolean("title");
			isMain = getArguments().getBoolean("ismain");
		}
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(SolraLixDragonApp.app);
		lbm.registerReceiver(newsReceiver, new IntentFilter(FanTuanService.FANTUANNEW));
		lbm.registerReceiver(updateReceiver, new IntentFilter("com.solralix.group.update.action"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.newgrouplistframent, null);
		view.findViewById(R.id.title_layout).setVisibility(showTitle ? View.VISIBLE : View.GONE);
		emptyView = (TextView) view.findViewById(R.id.empty_tip);
		progress = view.findViewById(R.id.progress);
		ListView listView = (ListView) view.findViewById(R.id.group_list);
		adapter = new NewGroupListAdapter(getActivity(), groups, 0, isMain);
		listView.setAdapter(adapter);
		// The fetch runs on every view creation, so returning to this page reloads the groups.
		new GetGroupsTask().executeA(null, null);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(SolraLixDragonApp.app);
		lbm.unregisterReceiver(newsReceiver);
		lbm.unregisterReceiver(updateReceiver);
	}

	private BroadcastReceiver newsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each group's id, as a string, is looked up in the shared map; a group with no entry
			// keeps its current unread count.
			for (FtuanConversation conversation : groups) {
				FtuanNewsConversation news = GroupListFragment.ftuanMap.get(String.valueOf(conversation.getFtuan().getId()));
				if (news != null) {
					conversation.setUnreadCount(news.getUnreadCount());
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Before onCreateView there is no adapter or progress view to show a result in, so the
			// update is skipped; building the view fetches the list anyway.
			if (adapter != null) {
				new GetGroupsTask().executeA(null, null);
			}
		}
	};

	class GetGroupsTask extends com.solralix.x63.http.AsyncTask<Void, Void, FtuanConversationsEntity> {
		@Override
		protected FtuanConversationsEntity doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			// pmtfs and mmtfs are sent as fixed strings, and the pmtfs value matches the group
			// search request.
			paras.put("pmtfs", "300-550,300-150,300-0");
			paras.put("mmtfs", "400-300");
			String url = isMain ? ServerStub.buildSpecialURL(paras, Constants.GETMYFTUAN)
					: ServerStub.buildURL(paras, Constants.GETMYFTUAN);
			JSONObject json = ServerStub.JSONRequest(url, true, false);
			// Only a missing response is treated as failure here; any other reply is handed to
			// fillMyGroup.
			if (json == null) {
				return null;
			}
			FtuanConversationsEntity entity = new FtuanConversationsEntity();
			entity.fillMyGroup(json.optJSONObject("attachment"));
			return entity;
		}

		@Override
		protected void onPostExecute(FtuanConversationsEntity result) {
			if (getActivity() == null) {
				return;
			}
			progress.setVisibility(View.GONE);
			// On failure the previous list stays in place and the error text shows in the empty
			// tip.
			if (result == null) {
				emptyView.setText(R.string.network_exception);
				emptyView.setVisibility(View.VISIBLE);
				return;
			}
			// Replaces the list. A non-empty combined list is used as it is; otherwise pinned,
			// owned and joined groups are appended in that order, so pinned groups lead. For
			// example, 2 pinned, 3 owned and 1 joined give 6 rows, with the 2 pinned first.
			groups.clear();
			if (result.getAllList().size() > 0) {
				groups.addAll(result.getAllList());
			} else {
				groups.addAll(result.getTops());
				groups.addAll(result.getMines());
				groups.addAll(result.getJoins());
			}
			emptyView.setVisibility(groups.size() == 0 ? View.VISIBLE : View.GONE);
			// The text is set either way, but it is only visible when the list is empty.
			emptyView.setText("还没有加入饭团");
			// The adapter gets the number of pinned groups, which is 2 in the example above.
			adapter.setMainAndTop(result.getTops().size());
		}
	}
}
