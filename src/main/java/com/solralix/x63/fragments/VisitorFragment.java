/*
 * Shows visit statistics and a paged list of visitors for the user whose id arrives in the "uid"
 * argument. onCreate starts a GetVisitorsTask for the first page, and every task's callback goes
 * to showData. showData updates the total and today counters and either replaces or appends to the
 * shared visitor list that the adapter displays. Pull-to-refresh fetches again from offset 0 and
 * replaces the list; reaching the bottom while idle fetches from offset visitor.size() and
 * appends. The task field holds the latest request, blocks overlapping page loads and is cancelled
 * in onDestroy.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.adapter.VisitorListAdapter;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.entity.Visitors;
import com.solralix.x63.http.task.GetVisitorsTask;

import java.util.List;

public class VisitorFragment extends Fragment {
	private TextView totalViewCount, todayViewCount;

	private ListView visitorList;

	/**
	 * Backing list shared with the adapter; showData changes it in place so notifyDataSetChanged
	 * shows the update, and its size is the offset of the next page.
	 */
	private List<UserInfo> visitor = new ArrayList<UserInfo>();
	VisitorListAdapter adapter = null;
	/**
	 * Last response received; its visit count is the upper bound the scroll listener checks before
	 * paging, and it stays null until a response arrives.
	 */
	private Visitors visitorEntry;

	private String uid;
	private View vipLayout;
	private PullToRefreshListView refreshableView;

	/**
	 * The uid is also stored as arguments because onCreate reads it back from there, which is what
	 * lets the no-argument constructor work when the framework recreates the fragment with its
	 * saved arguments.
	 */
	public VisitorFragment(Bundle extras) {
		setArguments(extras);
		uid = extras.getString("uid");
	}

	public VisitorFragment() {
	}

	GetVisitorsTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getArguments().getString("uid");
		// On a fresh fragment visitor is empty, so the first request uses offset "0"; the result
		// goes to showData with loadmore false.
		task = new GetVisitorsTask(uid, String.valueOf(visitor.size()), false,
				getActivity(), new GetVisitorsTask.VisitorsCallback() {

					@Override
					public void getVisitors(Visitors visitors) {
						showData(visitors, false);
					}
				});
		task.executeA(null, null);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.visitor_fragment, null);

		totalViewCount = (TextView) view.findViewById(R.id.total_viewcount);
		todayViewCount = (TextView) view.findViewById(R.id.today_viewcount);

		refreshableView = (PullToRefreshListView) view.findViewById(R.id.visitor_list);
		refreshableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh always asks for offset 0 and replaces the rows; onRefreshComplete runs
				// only after the data arrives, so the pull indicator stays up while the request
				// runs.
				task = new GetVisitorsTask(uid ,String.valueOf(0), true,getActivity(), new GetVisitorsTask.VisitorsCallback() {

					@Override
					public void getVisitors(Visitors visitors) {
						showData(visitors, false);
						refreshableView.onRefreshComplete();
					}
				});
				task.executeA(null, null);
				
			}
		});
		vipLayout = view.findViewById(R.id.vip_layout);
		// The upsell banner is hidden when viewing your own visitors, when getVip() is 1, or in
		// the international build. Otherwise it links to BuyVipFragment through StubActivity, and
		// its close button hides it only for this view.
		if (uid.equals(SolraLixDragonApp.user.getId()) || SolraLixDragonApp.user.getVip() == 1 || SolraLixDragonApp.internationalVersion) {
			vipLayout.setVisibility(View.GONE);
		} else {
			vipLayout.setVisibility(View.VISIBLE);
			TextView vipTextView = (TextView)view.findViewById(R.id.vip_text);
			vipTextView.setText(R.string.vip_visitor_count_hint);
			view.findViewById(R.id.become_vip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytic.onAnalyticEvent("VIP_from_vistors");
					Intent intent1 = new Intent(getActivity(), StubActivity.class);
					Bundle bundle1 = new Bundle();
					intent1.putExtra("bundle", bundle1);
					intent1.putExtra("fragmentclass", BuyVipFragment.class);
					startActivity(intent1);
				}
			});
			view.findViewById(R.id.close_vip_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vipLayout.setVisibility(View.GONE);
				}
			});
		}

		visitorList = refreshableView.getRefreshableView();
		visitorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				// Click positions count header rows, so the header count is subtracted; with one
				// header, position 1 maps to visitor index 0.
				bundle.putString("guid",
						visitor.get(position - visitorList.getHeaderViewsCount()).getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				startActivity(intent);
			}
		});
		visitorList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page at the bottom of the list; only the owner or a VIP may page further
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getCount() - 1 == view.getLastVisiblePosition()
						&& task.getStatus() != AsyncTask.Status.RUNNING && visitorEntry != null
						&&visitor.size() < visitorEntry.getVisicount() && (uid.equals(SolraLixDragonApp.user.getId()) || SolraLixDragonApp.user.getVip() == 1)) {
					// The offset is the number of rows already loaded (after 20 rows it is "20"),
					// and showData appends. Requiring the previous task not to be running prevents
					// the same page from being added twice, and paging stops once visitor.size()
					// reaches getVisicount().
					task = new GetVisitorsTask(
							uid, 
							String.valueOf(visitor.size()),
							false,
							getActivity(), new GetVisitorsTask.VisitorsCallback() {
						
						@Override
						public void getVisitors(Visitors visitors) {
							showData(visitors, true);
						}
					});
					task.executeA(null, null);
					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});

		adapter = new VisitorListAdapter(visitor, getActivity(), uid);
		visitorList.setAdapter(adapter);
		adapter.setVisitorList(true);
		return view;
	}

	private void showData(Visitors visitors, boolean loadmore) {

		// Stored even when null, so the scroll check sees null and does not page.
		visitorEntry = visitors;
		// A null response or a total of zero leaves the rows untouched and shows 0 in both
		// counters.
		if (null != visitorEntry && visitorEntry.getVisicount() != 0) {
			totalViewCount.setText(SolraLixDragonApp.app
					.getString(R.string.all_view_symbol)
					+ visitorEntry.getVisicount());
			todayViewCount.setText(SolraLixDragonApp.app
					.getString(R.string.a_day_view_symbol)
					+ visitorEntry.getTodayvisicount());
			// First loads and refreshes clear first so new rows are not added after stale ones.
			if (!loadmore) {
				visitor.clear();
			}
			visitor.addAll(visitorEntry.getUsers());
			adapter.notifyDataSetChanged();
		} else {
			totalViewCount.setText(SolraLixDragonApp.app
					.getString(R.string.all_view_symbol) + "0");
			todayViewCount.setText(SolraLixDragonApp.app
					.getString(R.string.a_day_view_symbol) + "0");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the most recent request is tracked, so only it is cancelled here.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
