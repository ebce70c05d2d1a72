/*
 * Lists the reminders stored in AppDB and reloads them in every onResume, so changes made in
 * AlarmAddActivity appear on return. showAlarms copies the alarms and sorts them by date. It then
 * cuts the sorted list into runs of the same day, each run a one-entry map from day string to its
 * alarms, hands these to AlarmListAdapter and expands every group. The empty tip shows only when
 * there are no groups.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.solralix.x63.AlarmAddActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.adapter.AlarmListAdapter;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.entity.AlarmEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The user's reminders, grouped by day ("yyyy-MM-dd") in time order; each can be switched on or
 * off or opened for editing. The add button creates a new one.
 */
public class AlarmListFragment extends Fragment {
	private AlarmListAdapter adapter;
	private ExpandableListView listView;
	private View emptyView;

	public AlarmListFragment() {
	}

	public AlarmListFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alarm_list_fragment, null);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		view.findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AlarmAddActivity.class);
				// Opens the editor for a new reminder: editor is false, and main_app is false as
				// it is for the adapter below.
				intent.putExtra("main_app", false);
				intent.putExtra("editor", false);
				startActivity(intent);
			}
		});
		emptyView = view.findViewById(R.id.empty_tip);
		listView = (ExpandableListView) view.findViewById(R.id.alarm_list);
		listView.setGroupIndicator(null);
		adapter = new AlarmListAdapter(getActivity());
		adapter.setMainApp(false);
		// An empty list gives the adapter data to draw before onResume supplies the real groups.
		adapter.setGroupAlarms(new ArrayList<HashMap<String, List<AlarmEntity>>>());
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showAlarms();
	}

	private void showAlarms() {
		// The alarms are copied into a new list so that sorting does not reorder the list AppDB
		// returned.
		List<AlarmEntity> alarms = new ArrayList<AlarmEntity>(AppDB.getInstance().getAlarms());
		Collections.sort(alarms, new Comparator<AlarmEntity>() {
			@Override
			public int compare(AlarmEntity a, AlarmEntity b) {
				// The long dates are compared directly rather than subtracted, since a long
				// difference cast to int could overflow.
				return a.getDate() < b.getDate() ? -1 : a.getDate() == b.getDate() ? 0 : 1;
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		List<HashMap<String, List<AlarmEntity>>> groups = new ArrayList<HashMap<String, List<AlarmEntity>>>();
		// Grouping relies on the sort, which puts alarms of the same day next to each other; a new
		// group starts only when the day string changes, so days A, A, B give two groups, A with
		// two alarms and B with one.
		String lastDay = null;
		for (AlarmEntity alarm : alarms) {
			String day = format.format(new Date(alarm.getDate()));
			if (!day.equals(lastDay)) {
				HashMap<String, List<AlarmEntity>> group = new HashMap<String, List<AlarmEntity>>();
				group.put(day, new ArrayList<AlarmEntity>());
				groups.add(group);
				lastDay = day;
			}
			// The last group always holds the key day, because it was either just created for that
			// day or its day matched.
			groups.get(groups.size() - 1).get(day).add(alarm);
		}
		adapter.setGroupAlarms(groups);
		adapter.notifyDataSetChanged();
		// Groups are expanded after notifyDataSetChanged so the list already knows the new group
		// count.
		for (int i = 0; i < groups.size(); i++) {
			listView.expandGroup(i);
		}
		emptyView.setVisibility(groups.size() == 0 ? View.VISIBLE : View.GONE);
	}
}
