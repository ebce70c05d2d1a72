/*
 * Shows the user's recent private-message conversations in a pull-to-refresh list, one row per
 * conversation partner, with the most recently active partner kept on top. A fetch task loads
 * pages of conversations into letters, and the adapter renders them. Pulling to refresh replaces
 * the list, and scrolling to the bottom appends the next page. Three broadcasts received through
 * the activity update the list in place: a new message arrives, a conversation is deleted
 * elsewhere, or the user sends a message. The static letterMap, selectUserInfo and selectItem are
 * shared with other code, and a background service runs only between onResume and onPause.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solralix.service.PrivateLetterService;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.adapter.PrivateLetterAdapter;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.entity.UserLetters;
import com.solralix.x63.http.task.ChatTask;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateLetterFragment extends Fragment implements AbsListView.OnScrollListener {
	PullToRefreshListView listView;
	PrivateLetterAdapter letterAdapter;
	View view;
	/**
	 * Read by onCreateContextMenu and onContextItemSelected, which both dereference it, so it must
	 * be set before the context menu opens.
	 */
	public static UserInfo selectUserInfo;
	/**
	 * Index into letters of the row the context menu acts on; the delete callback removes this
	 * position.
	 */
	public static int selectItem;
	public static final String DEL_ALL_STRING = "del_all_string";
	ChatTask.DelAllLetterTask delAllLetterTask;
	private LinearLayout notify;
	/**
	 * Unread conversations keyed by partner user id; element 0 of each value is used as that
	 * partner's newest message. Being static, it outlives the fragment and is shared with other
	 * code.
	 */
	public static HashMap<String, ArrayList<UserLetters>> letterMap = new HashMap<String, ArrayList<UserLetters>>();
	/**
	 * Moves every partner that has an entry in letterMap to the top of the list, using the map's
	 * newest message as the row, then prepends map partners that had no row yet.
	 */
	BroadcastReceiver newLetterReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A working copy, so matched partners can be crossed off without altering the shared
			// static map; whatever remains afterwards are partners not yet in the list.
			HashMap<String, ArrayList<UserLetters>> letterMap = new HashMap<String, ArrayList<UserLetters>>();
			letterMap.putAll(PrivateLetterFragment.letterMap);
			for (int i = 0; i < letters.size(); i++) {
				if (PrivateLetterFragment.letterMap.containsKey(letters.get(i).getInfo().getId())) {
					// For example, with a match at i=3 the map's message is inserted at 0,
					// shifting the old row to index 4, which the next line removes.
					letters.add(0, PrivateLetterFragment.letterMap.get(letters.get(i).getInfo().getId()).get(0));
					letters.remove(i + 1);
					letterMap.remove(letters.get(0).getInfo().getId());
				}
			}
			Set<String> set = letterMap.keySet();
			for(String string:set){
				letters.add(0, letterMap.get(string).get(0));
			}
			letterAdapter.setLetters(letters);
			letterAdapter.notifyDataSetChanged();
			if (letters.size() == 0) {
				notify.setVisibility(View.VISIBLE);
			} else {
				notify.setVisibility(View.GONE);
			}
			// Sent with update_key 102 after the list has changed, for listeners of the bubble
			// action.
			Intent data = new Intent("com.solralix.x63.updatebubble.action");
			data.putExtra(
					"update_key",
					102);
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(
					data);
		}
	};
	/**
	 * Drops the row whose partner id matches the intent's userid extra, ignoring case; the intent
	 * must carry that extra.
	 */
	BroadcastReceiver delAllReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			for (int i = 0; i < letters.size(); i++) {
				if (intent.getStringExtra("userid").equalsIgnoreCase(
						letters.get(i).getInfo().getId())) {
					letters.remove(i);
				}
			}
			letterAdapter.setLetters(letters);
			letterAdapter.notifyDataSetChanged();
			if (letters.size() == 0) {
				notify.setVisibility(View.VISIBLE);
			} else {
				notify.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * When the user sends a message, the sent UserLetters replaces that partner's existing row and
	 * moves it to the top; a partner with no row is not added.
	 */
	BroadcastReceiver sendReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			UserLetters userLetters = (UserLetters) intent
					.getSerializableExtra("new_send_string");
			for (int i = 0; i < letters.size(); i++) {
				if (userLetters.getInfo().getId().equalsIgnoreCase(
						letters.get(i).getInfo().getId())) {
					letters.remove(i);
					letters.add(0, userLetters);
				}
			}
			letterAdapter.setLetters(letters);
			letterAdapter.notifyDataSetChanged();
			if (letters.size() == 0) {
				notify.setVisibility(View.VISIBLE);
			} else {
				notify.setVisibility(View.GONE);
			}
		}
	};
	int touid;
	private boolean showTitle = false;
	private boolean mainApp = false;

	/**
	 * A list type that also carries the server's total conversation count, which is compared with
	 * size() to decide whether more pages remain.
	 */
	ArrayList<UserLetters> letters = new ArrayList<UserLetters>();
	ChatTask.GetLatelyTask latelyTask;
	public PrivateLetterFragment() {
	}
	
	/**
	 * Shows the title bar and puts the adapter in main-app mode; the bundle is not read.
	 * newInstance uses the no-argument constructor instead, which leaves both flags false.
	 */
	public PrivateLetterFragment(Bundle bundle) {
		showTitle = true;
		mainApp = true;
	}

	public static PrivateLetterFragment newInstance(Bundle bundle) {
		PrivateLetterFragment fragment = new PrivateLetterFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.only_list_divider, null);

		if(showTitle){
			view.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
		}
		
		listView= (PullToRefreshListView) view.findViewById(R.id.listview);
		notify = (LinearLayout) view.findViewById(R.id.private_letter_notify);

		letterAdapter = new PrivateLetterAdapter(this);
		// letters may already hold rows when the view is recreated, because the field lives as
		// long as the fragment instance.
		if (letters.size() == 0) {
			notify.setVisibility(View.VISIBLE);
		} else {
			notify.setVisibility(View.GONE);
		}
		if (mainApp) {
			letterAdapter.setMainApp(true);
		}
		listView.setLoadingViewBackgroundColor(0xfff2f2f2);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Offset 0 reloads from the first page; latelyListener then replaces the whole
				// list.
				latelyTask = new ChatTask.GetLatelyTask(0, latelyListener);
				latelyTask.executeA(null, null);
			}
		});
		listView.getRefreshableView().setAdapter(letterAdapter);
		listView.setOnScrollListener(this);
		latelyTask = new ChatTask.GetLatelyTask(0, latelyListener);
		latelyTask.executeA(null, null);

		// Registered on the activity and unregistered in onDestroyView. Each registration must
		// stay paired with that unregister call, or the receiver stays attached to the activity.
		getActivity().registerReceiver(newLetterReceiver,
				new IntentFilter("privateletternew"));
		getActivity().registerReceiver(delAllReceiver,
				new IntentFilter(DEL_ALL_STRING));
		getActivity().registerReceiver(sendReceiver,
				new IntentFilter("new_send_string"));
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Started here and stopped in onPause, so the service runs only while the fragment is
		// resumed.
		Intent intent = new Intent(getActivity(), PrivateLetterService.class);
		getActivity().startService(intent);
		letterAdapter.notifyDataSetChanged();
		if (letters.size() == 0) {
			notify.setVisibility(View.VISIBLE);
		} else {
			notify.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The header shows the selected partner's nickname. The only item added has id 1, which
		// onContextItemSelected handles.
		menu.setHeaderTitle((selectUserInfo.getNickname()));
		menu.add(0, 1, 0, SolraLixDragonApp.app.getString(R.string.delete_all));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Deletes all messages with the selected partner on the server. On success the
			// callback also clears that partner's unread entry, refreshes the bubble and removes
			// the row at selectItem; on failure it shows a toast.
			delAllLetterTask = new ChatTask.DelAllLetterTask(selectUserInfo.getId(),
					new ChatTask.onDelAllListener() {
						@Override
						public void onDelAll(boolean result) {
							if (result) {
								if (letterMap.containsKey(letters.get(
										selectItem).getInfo().getId())) {
									letterMap.remove(letters.get(selectItem)
											.getInfo().getId());
									Intent data = new Intent("com.solralix.x63.updatebubble.action");
									data.putExtra("update_key", 102);
									LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(data);
								}
								letterAdapter.getLetters().remove(selectItem);
								letterAdapter.notifyDataSetChanged();
								if (letters.size() == 0) {
									notify.setVisibility(View.VISIBLE);
								} else {
									notify.setVisibility(View.GONE);
								}
							} else {
								Toast.makeText(SolraLixDragonApp.app,
										SolraLixDragonApp.app.getString(R.string.del_fail),
										Toast.LENGTH_SHORT).show();
							}
						}

					});
			delAllLetterTask.executeA(null, null);
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(newLetterReceiver);
		getActivity().unregisterReceiver(delAllReceiver);
		getActivity().unregisterReceiver(sendReceiver);
		System.out.println("onDestroyView");
	}

	@Override
	public void onPause() {
		super.onPause();
		Intent intent = new Intent(getActivity(), PrivateLetterService.class);
		getActivity().stopService(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Paging fires only when scrolling stops with the last row visible. For example, with a
		// total of 45 and 20 loaded, the next request starts at offset 20; once size reaches the
		// total, no more requests are made.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
			if (letters.size() < letters.getTotal()) {
				// Skipped while a refresh or an earlier page is still loading, so the same page is
				// not requested twice.
				if (latelyTask.getStatus() != AsyncTask.Status.RUNNING) {
					latelyTask = new ChatTask.GetLatelyTask(letters.size(), MorelatelyListener);
					latelyTask.executeA(null, null);
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Appends a page to the existing list and refreshes the stored total from the response.
	 */
	ChatTask.onLatelyListener MorelatelyListener = new ChatTask.onLatelyListener() {

		@Override
		public void onLately(JSONObject result) {
			if(result!=null){
				letters.setTotal(result.optInt("total"));
				JSONArray jsonArray = result.optJSONArray("conversations");
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					UserLetters letter = new UserLetters();
					letter.fillThis(jsonArray.optJSONObject(i));
					letters.add(letter);
				}

				letterAdapter.setLetters(letters);
				letterAdapter.notifyDataSetChanged();
				if (letters.size() == 0) {
					notify.setVisibility(View.VISIBLE);
				} else {
					notify.setVisibility(View.GONE);
				}
			}
			// Called even when result is null, so the pull-to-refresh indicator always stops.
			listView.onRefreshComplete();

		}
	};

	
	/**
	 * Builds a fresh list rather than appending, so rows from earlier pages are discarded on
	 * refresh.
	 */
	ChatTask.onLatelyListener latelyListener = new ChatTask.onLatelyListener() {

		@Override
		public void onLately(JSONObject result) {
			if(result!=null){
				letters = new ArrayList<UserLetters>();
				letters.setTotal(result.optInt("total"));
				JSONArray jsonArray = result.optJSONArray("conversations");
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					UserLetters letter = new UserLetters();
					letter.fillThis(jsonArray.optJSONObject(i));
					letters.add(letter);
				}

				letterAdapter.setLetters(letters);
				letterAdapter.notifyDataSetChanged();
				if (letters.size() == 0) {
					notify.setVisibility(View.VISIBLE);
				} else {
					notify.setVisibility(View.GONE);
				}
			}
			listView.onRefreshComplete();

		}
	};
}
