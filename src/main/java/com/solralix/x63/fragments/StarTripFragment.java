/*
 * Shows a square tab's posts in an expandable list, grouped by day. onCreate requests the first
 * page, showing the cached copy first, and a scroll that stops near the end appends the next page.
 * Every arrival calls updateUI, which rebuilds all groups from datas. refresh reloads from the
 * first page. The inherited task field always holds the latest request, which onDestroy cancels if
 * it is still running.
 */
package com.solralix.x63.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solralix.x63.R;
import com.solralix.x63.adapter.StarTripsAdapter;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.WebTab;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The star's trips (the "行程" tab, tag type 7): trip posts grouped by day, each group keyed by its
 * day as yyyyMMdd. A trip opens its detail page.
 */
public class StarTripFragment extends SquareBaseFragment {
	private WebTab webTab;
	private StarTripsAdapter adapter;
	private ExpandableListView listView;
	private TextView tipView;

	public StarTripFragment() {
	}

	public StarTripFragment(Bundle bundle) {
		setArguments(bundle);
	}

	public static StarTripFragment newInstance(Bundle bundle) {
		return new StarTripFragment(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry a WebTab under "webtab". Without one, this throws and the tab
		// is not built.
		webTab = (WebTab) getArguments().getSerializable("webtab");
		// "0" asks for the first page. reload makes the page replace datas, and local shows the
		// cached copy before the network reply.
		task = new GetPagesTask(webTab.getName(), "0", true, 20, true);
		task.executeA(null, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_star_trip, null);
		tipView = (TextView) view.findViewById(R.id.trip_tip);
		listView = (ExpandableListView) view.findViewById(R.id.star_trip_list);
		// No group indicator is drawn, because showTrips keeps every group expanded.
		listView.setGroupIndicator(null);
		adapter = new StarTripsAdapter(getActivity(), false);
		// Starts with no groups until the first page has been turned into day groups.
		adapter.setStarTrips(new ArrayList<HashMap<Integer, List<StarPoint>>>());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs when the scroll state changes and the last visible row is within two rows
				// of the end. The next page is requested after the id of the last post held. It is
				// requested only when datas is non-empty and no request is running, so the same
				// page is not fetched twice.
				if (view.getLastVisiblePosition() >= view.getCount() - 2 && datas.size() > 0
						&& task.getStatus() != android.os.AsyncTask.Status.RUNNING) {
					task = new GetPagesTask(webTab.getName(), datas.get(datas.size() - 1).getId(), false, 20, false);
					task.executeA(null, null);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		showTrips();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a still-running request is cancelled. setAct first hands it the current activity,
		// which its callbacks check before touching the page.
		if (task != null && task.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			task.setAct(getActivity());
			task.cancel(true);
		}
	}

	private void showTrips() {
		// Turns each post's time into an eight-digit yyyyMMdd number in the default time zone, so
		// posts of the same calendar day get equal keys.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		List<HashMap<Integer, List<StarPoint>>> groups = new ArrayList<HashMap<Integer, List<StarPoint>>>();
		Integer lastDay = null;
		for (StarPoint point : datas) {
			Integer day = Integer.valueOf(format.format(new Date(point.getSdDate())));
			// A new group starts whenever the day differs from the previous post's day. Grouping
			// therefore relies on datas being in day order: one day interrupted by another day
			// yields two groups with the same key.
			if (!day.equals(lastDay)) {
				HashMap<Integer, List<StarPoint>> group = new HashMap<Integer, List<StarPoint>>();
				group.put(day, new ArrayList<StarPoint>());
				groups.add(group);
				lastDay = day;
			}
			// Adds the post to the newest group, whose only key is this day.
			groups.get(groups.size() - 1).get(day).add(point);
		}
		adapter.setStarTrips(groups);
		adapter.notifyDataSetChanged();
		// Every group is expanded again after each rebuild, since the adapter has been given a new
		// set of groups.
		for (int i = 0; i < groups.size(); i++) {
			listView.expandGroup(i);
		}
		// The tip is shown only when there are no posts at all.
		tipView.setVisibility(groups.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void updateUI(boolean reload, boolean local) {
		// The onCreate request can answer before onCreateView has made the adapter. The posts then
		// wait in datas, and the showTrips call in onCreateView draws them.
		if (adapter != null) {
			showTrips();
		}
	}

	@Override
	public void refresh() {
		// The three-argument constructor asks for a page of 20 without showing a cached copy.
		task = new GetPagesTask(webTab.getName(), "0", true);
		task.executeA(null, null);
	}
}
