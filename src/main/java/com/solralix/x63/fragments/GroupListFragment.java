/*
 * Lists the user's groups and the hot groups in one ListView. GetGroupsTask fetches both in the
 * background, and onPostExecute refills myGroups (tops, then mines, then joins) and hotGroups,
 * which NewGroupListAdapter and HotGroupAdapter read by reference; GroupsAdapter joins the two
 * around one heading row. The static ftuanMap holds unread counts: a FANTUANNEW broadcast makes
 * showNews copy them onto myGroups, and two other broadcasts start a full refresh. FanTuanService
 * runs only between onResume and onPause, while the receivers stay registered from onCreate to
 * onDestroy.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.service.FanTuanService;
import com.solralix.x63.CreateGroupActivity;
import com.solralix.x63.GroupSearchActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.adapter.HotGroupAdapter;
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
 * The star app's group home: the user's own, pinned and joined groups (tap opens the chat), then
 * the hot groups (tap opens the group's page). New group messages polled by FanTuanService land in
 * ftuanMap and raise the unread counts shown here.
 */
public class GroupListFragment extends Fragment implements RefreshInterface {

	/** New messages per group id, filled by the group news poll and emptied by the chat. */
	public static HashMap<String, FtuanNewsConversation> ftuanMap = new HashMap<String, FtuanNewsConversation>();

	/**
	 * Taken from the "title" argument; false when the fragment has no arguments.
	 */
	private boolean showTitle;
	/**
	 * Both lists are handed to the sub-adapters in onCreateView and are only cleared and refilled,
	 * never replaced, so the adapters always see the current data.
	 */
	private List<FtuanConversation> myGroups = new ArrayList<FtuanConversation>();
	private List<com.solralix.x63.entity.Ftuan> hotGroups = new ArrayList<com.solralix.x63.entity.Ftuan>();
	private NewGroupListAdapter myAdapter;
	private HotGroupAdapter hotAdapter;
	private GroupsAdapter adapter;
	private View progress;
	/**
	 * The last load started; refresh uses it to skip a second load while one is running, and
	 * onDestroy cancels it.
	 */
	private GetGroupsTask task;

	public static GroupListFragment newInstance(Bundle bundle) {
		GroupListFragment fragment = new GroupListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTitle = getArguments() != null && getArguments().getBoolean("title");
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(SolraLixDragonApp.app);
		// The receivers are registered in onCreate on the application's LocalBroadcastManager, so
		// they can fire when no view exists; the null checks on progress and adapter cover that
		// case.
		lbm.registerReceiver(newsReceiver, new IntentFilter(FanTuanService.FANTUANNEW));
		lbm.registerReceiver(updateReceiver, new IntentFilter("tuan_new_send_string"));
		// Both actions use updateReceiver, so a sent message or a group change reloads the whole
		// list.
		lbm.registerReceiver(updateReceiver, new IntentFilter("com.solralix.group.update.action"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_list, null);
		view.findViewById(R.id.title_layout).setVisibility(showTitle ? View.VISIBLE : View.GONE);
		progress = view.findViewById(R.id.progress);
		view.findViewById(R.id.create_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CreateGroupActivity.class);
				intent.putExtra("action", 0);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.search_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), GroupSearchActivity.class));
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.group_list);
		myAdapter = new NewGroupListAdapter(getActivity(), myGroups, 0, false);
		hotAdapter = new HotGroupAdapter(getActivity(), hotGroups);
		adapter = new GroupsAdapter();
		listView.setAdapter(adapter);
		// A load starts only when both lists are empty, so a rebuilt view reuses data already
		// loaded, while a load that returned nothing is retried here.
		if (myGroups.size() == 0 && hotGroups.size() == 0) {
			refresh();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The polling service runs only while the fragment is resumed; onPause stops it.
		getActivity().startService(new Intent(getActivity(), FanTuanService.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().stopService(new Intent(getActivity(), FanTuanService.class));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(SolraLixDragonApp.app);
		lbm.unregisterReceiver(newsReceiver);
		lbm.unregisterReceiver(updateReceiver);
		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	public void refresh() {
		// A load that is still running turns refresh into a no-op, so several broadcasts in a row
		// start only one request; a broadcast that arrives in that time is dropped, not queued.
		if (task != null && task.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			return;
		}
		// progress stays null until onCreateView, and refresh can be called from a broadcast
		// before then.
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		task = new GetGroupsTask();
		task.executeA(null, null);
	}

	/** Copies the unread counts of ftuanMap onto the user's groups. */
	private void showNews() {
		for (FtuanConversation conversation : myGroups) {
			// Keys are the group id as a string, so id 12 looks up "12"; a group with no entry
			// keeps its current count.
			FtuanNewsConversation news = ftuanMap.get(String.valueOf(conversation.getFtuan().getId()));
			if (news != null) {
				conversation.setUnreadCount(news.getUnreadCount());
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private BroadcastReceiver newsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showNews();
		}
	};

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/**
	 * Loads the user's groups (GETMYFTUAN) and the hot groups (GETHOTFTUAN) into one entity.
	 */
	class GetGroupsTask extends com.solralix.x63.http.AsyncTask<Void, Void, FtuanConversationsEntity> {
		@Override
		protected FtuanConversationsEntity doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			// The same map serves both requests, so the hot request also carries uid, token and
			// these two format lists.
			paras.put("pmtfs", "300-550,300-150,300-0");
			paras.put("mmtfs", "400-300");
			JSONObject mine = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETMYFTUAN), true, false);
			// start and size are added only after the first request is built, so they go to
			// GETHOTFTUAN alone and ask for the first 20 hot groups.
			paras.put("start", "0");
			paras.put("size", "20");
			JSONObject hot = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETHOTFTUAN), true, false);
			// Null only when both requests fail; when one reply is missing, its part of the entity
			// is simply not filled.
			if (mine == null && hot == null) {
				return null;
			}
			FtuanConversationsEntity entity = new FtuanConversationsEntity();
			if (mine != null) {
				entity.fillMyGroup(mine.optJSONObject("attachment"));
			}
			// The hot part is filled only when the attachment holds a "hots" array.
			if (hot != null && hot.optJSONObject("attachment") != null
					&& hot.optJSONObject("attachment").optJSONArray("hots") != null) {
				entity.fillHotGroup(hot.optJSONObject("attachment"));
			}
			return entity;
		}

		@Override
		protected void onPostExecute(FtuanConversationsEntity result) {
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
			// adapter is null when no view was ever created; the progress bar is hidden before
			// this check either way.
			if (result == null || adapter == null) {
				return;
			}
			// Pinned groups come first, then the user's own, then the joined ones. With 2 tops, 3
			// mines and 1 join there are 6 rows, and setMainAndTop is passed 2.
			myGroups.clear();
			myGroups.addAll(result.getTops());
			myGroups.addAll(result.getMines());
			myGroups.addAll(result.getJoins());
			hotGroups.clear();
			hotGroups.addAll(result.getHots());
			myAdapter.setMainAndTop(result.getTops().size());
			// showNews applies the unread counts to the new conversation objects and calls
			// notifyDataSetChanged on the combined adapter.
			showNews();
		}
	}

	/**
	 * The user's groups, then a "hot groups" heading, then the hot groups; each part drawn by its
	 * own adapter.
	 */
	class GroupsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row is added for the heading, which appears even when there are no hot groups,
			// so 3 own groups and 5 hot groups give 9 rows.
			return myAdapter.getCount() + 1 + hotAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int mine = myAdapter.getCount();
			if (position < mine) {
				return myAdapter.getItem(position);
			}
			// The row at index mine is the heading and gives null; later rows are shifted by mine
			// + 1, so with mine 3, row 5 is hot group 1.
			return position == mine ? null : hotAdapter.getItem(position - mine - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Three view types keep recycled views apart: a heading view is never passed to a
			// sub-adapter, and a group row never reaches the heading branch.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			int mine = myAdapter.getCount();
			return position < mine ? 0 : position == mine ? 1 : 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int mine = myAdapter.getCount();
			if (position < mine) {
				return myAdapter.getView(position, convertView, parent);
			}
			if (position > mine) {
				return hotAdapter.getView(position - mine - 1, convertView, parent);
			}
			// Only the heading row reaches this point; its recycled view always comes from the
			// same section layout because it has its own view type.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.group_list_section, null);
			}
			((TextView) convertView.findViewById(R.id.section_title)).setText("热门饭团");
			return convertView;
		}
	}
}
