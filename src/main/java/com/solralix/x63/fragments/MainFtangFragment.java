/*
 * Lists the posts of one eatery tag, paging through SquareBaseFragment's GetPagesTask; putParams
 * adds the tag id to every request. The first page is requested in onCreate, before the view
 * exists, so updateUI checks the adapter and list before it uses them. Pull to refresh starts
 * again from cursor "0", and scrolling near the end asks for the page after the last loaded post's
 * id. A task still running is cancelled when the fragment is destroyed.
 */
package com.solralix.x63.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.R;
import com.solralix.x63.adapter.TimeLineAdapter;

import java.util.HashMap;

/**
 * The eatery ("饭堂") posts of one eatery tag (bundle "ftagid", "ftagname"), newest first, with pull
 * to refresh and the next page loaded near the end.
 */
public class MainFtangFragment extends SquareBaseFragment {
	private static final String TAG_NAME = "饭堂";
	private int ftagid;
	private String ftagname;
	private PullToRefreshListView refreshListView;
	private TimeLineAdapter adapter;

	public MainFtangFragment() {
	}

	public MainFtangFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ftagid = getArguments().getInt("ftagid");
		ftagname = getArguments().getString("ftagname");
		// Cursor "0" is also what refresh passes, so both calls ask for the start of the list.
		task = new GetPagesTask(TAG_NAME, "0", true, 20, true);
		task.executeA(null, null);
	}

	@Override
	protected void putParams(HashMap<String, String> paras) {
		paras.put("ftagid", String.valueOf(ftagid));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_ftang_fragment, null);
		((TextView) view.findViewById(R.id.title)).setText(ftagname);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.timeline_listview);
		final ListView listView = refreshListView.getRefreshableView();
		adapter = new TimeLineAdapter(datas, getActivity(), false, new Handler());
		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when the last visible row is within three rows of the end; with 20 rows,
				// that is once row 17 shows. The RUNNING check keeps one page request at a time,
				// and the size check avoids reading the last post of an empty list.
				if (listView.getLastVisiblePosition() >= listView.getCount() - 3 && datas.size() > 0
						&& task.getStatus() != android.os.AsyncTask.Status.RUNNING) {
					// The id of the last loaded post is the cursor for the page that follows it.
					task = new GetPagesTask(TAG_NAME, datas.get(datas.size() - 1).getId(), false, 20, false);
					task.executeA(null, null);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null && task.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			task.setAct(getActivity());
			task.cancel(true);
		}
	}

	@Override
	public void updateUI(boolean reload, boolean local) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// When local is true the pull-to-refresh indicator is left as it is; only the other case
		// completes it.
		if (refreshListView != null && !local) {
			refreshListView.onRefreshComplete();
		}
	}

	@Override
	public void refresh() {
		task = new GetPagesTask(TAG_NAME, "0", true);
		task.executeA(null, null);
	}
}
