/*
 * Shows a pull-to-refresh list of admin task notices with an empty-state panel and a note footer.
 * onCreate requests the first page and registers a receiver for the task action. onCreateView
 * builds the list and footer and wires the pull gesture, which requests the list again and clears
 * the matching bubble. The request callback feeds notices to the adapter built on adminNotices,
 * while the receiver removes entries from adminNotices directly. Both then run the same
 * empty-state check.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.NotifyBroadcastReceiver;
import com.solralix.x63.R;
import com.solralix.x63.adapter.TaskNoticeAdapter;
import com.solralix.x63.entity.AdminNotice;
import com.solralix.x63.http.task.AdminNoticeTask;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends Fragment {
	private View footer;
	private LinearLayout mNull_message;
	private TextView mRemind_message;
	PullToRefreshListView pullToRefreshListView;
	ListView taskList;

	/**
	 * This same list object is handed to TaskNoticeAdapter in onCreateView, and the receiver and
	 * the empty-state checks read and change it.
	 */
	private List<AdminNotice> adminNotices = new ArrayList<AdminNotice>();
	private AdminNoticeTask adminTask;
	private TaskNoticeAdapter adapter;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing position extra reads as 0, which removes the first notice whenever any
			// exist. An index outside 0..size-1 is ignored.
			int position = intent.getIntExtra("position", 0);
			if(position >= 0 && position < adminNotices.size()){
				adminNotices.remove(position);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (adminNotices.size() == 0) {
					// The footer is attached once; here, in onCreateView and in the callback it is
					// added only when the list does not hold it already.
					if (taskList.getFooterViewsCount() == 0) {
						taskList.addFooterView(footer);
					}
					((TextView) footer.findViewById(R.id.comment_footer_tip)).setText(R.string.task_note);
					mNull_message.setVisibility(View.VISIBLE);
					mRemind_message.setText(R.string.empty_task);
				} else {
					mNull_message.setVisibility(View.GONE);
				}
			}
		}
	};

	boolean showTitle;

	/**
	 * The bundle is also stored as the fragment's arguments, so onCreate reads the title flag
	 * again when the fragment is recreated through the no-argument constructor.
	 */
	public TaskFragment(Bundle b) {
		setArguments(b);
		if (b != null) {
			showTitle = b.getBoolean("title");
		}
	}

	public TaskFragment() {

	}

	public static TaskFragment newInstance() {
		TaskFragment f = new TaskFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			showTitle = getArguments().getBoolean("title");
		}
		// The first request uses timestamp "0" and type 0, the type the callback treats as a fresh
		// load that clears old data.
		startRequest("0", 0);
		// Registered on the activity and paired with the unregister in onDestroy.
		getActivity().registerReceiver(receiver, new IntentFilter("com.solralix.x63.task"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_fragment, null);
		mNull_message = (LinearLayout) view.findViewById(R.id.null_message);
		mRemind_message = (TextView) mNull_message.findViewById(R.id.remind_message);
		if (showTitle) {
			view.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
		}
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.message_listview);
		pullToRefreshListView.setLoadingViewBackgroundColor(0xfff2f2f2);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Uses the same arguments as onCreate, so a pull always reloads from
						// scratch rather than appending.
						startRequest("0", 0);
						// clear the task notice and refresh the bubble
						NotifyBroadcastReceiver.noticesMap.remove(Integer.valueOf(135));
						Intent localIntent = new Intent(
								"com.solralix.x63.updatebubble.action");
						localIntent.putExtra("update_key", 102);
						LocalBroadcastManager.getInstance(
								SolraLixDragonApp.app)
								.sendBroadcast(localIntent);
					}
				});
		taskList = pullToRefreshListView.getRefreshableView();
		adapter = new TaskNoticeAdapter(adminNotices, getActivity());
		taskList.setAdapter(adapter);
		taskList.setClickable(true);
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_view, null);
		// The footer is always added here, once.
		taskList.addFooterView(footer);
		((TextView) footer.findViewById(R.id.comment_footer_tip)).setText(R.string.task_note);
		view.findViewById(R.id.comment_layout).setVisibility(View.GONE);
		// Runs the empty-state check against whatever adminNotices holds when the view is built.
		if (adminNotices.size() == 0) {
			if (taskList.getFooterViewsCount() == 0) {
				taskList.addFooterView(footer);
			}
			((TextView) footer.findViewById(R.id.comment_footer_tip)).setText(R.string.task_note);
			mNull_message.setVisibility(View.VISIBLE);
			mRemind_message.setText(R.string.empty_task);
		} else {
			mNull_message.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * timeStamp goes to executeA, and type goes to the task and comes back in the callback. A type
	 * of 0 clears the adapter before the new notices are added; any other type appends them.
	 */
	private void startRequest(String timeStamp, int type) {
		adminTask = new AdminNoticeTask(new AdminNoticeTask.GetTaskCallback() {
			@Override
			public void postTaskList(List<AdminNotice> notices, int type) {
				if (type == 0) {
					adapter.clearTaskData();
				}
				adapter.addData(notices);
				adapter.notifyDataSetChanged();
				if (adminNotices.size() == 0) {
					if (taskList.getFooterViewsCount() == 0) {
						taskList.addFooterView(footer);
					}
					((TextView) footer.findViewById(R.id.comment_footer_tip)).setText(R.string.task_note);
					mNull_message.setVisibility(View.VISIBLE);
					mRemind_message.setText(R.string.empty_task);
				} else {
					mNull_message.setVisibility(View.GONE);
				}
				// The refresh spinner is stopped only when the list view exists.
				if (pullToRefreshListView != null) {
					pullToRefreshListView.onRefreshComplete();
				}
				// The footer is removed whenever this response carried notices; for example, 3
				// notices leave the list without a footer. An empty response leaves the footer as
				// the steps above set it.
				if (notices.size() > 0) {
					taskList.removeFooterView(footer);
				}
			}
		}, type);
		adminTask.executeA(timeStamp);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters, on the activity, the receiver that onCreate registered there.
		getActivity().unregisterReceiver(receiver);
	}

}
