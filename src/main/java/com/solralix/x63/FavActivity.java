/*
 * Shows the posts a user has collected, grouped by day, and pages in more days as the list
 * scrolls. load asks MyFavTask for the days starting at an offset, either from 0 or from the
 * current count. Its callback replaces or appends days, records the server's total and expands
 * every group. The scroll listener calls load again when the end is visible and fewer days are
 * held than the total. The loading flag stops overlapping requests.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.adapter.ExpandableHomepageAdapter;
import com.solralix.x63.entity.Collects;
import com.solralix.x63.entity.DayStarPoints;
import com.solralix.x63.http.task.MyFavTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts a user (extra "uid", "nick") has liked, grouped by day as on the homepage; more days
 * load when the list is scrolled to its end.
 */
public class FavActivity extends AnalyticBaseActivity {

	/**
	 * The days loaded so far; the adapter shows this list, and its size is the offset of the next
	 * page.
	 */
	private List<DayStarPoints> datas = new ArrayList<DayStarPoints>();
	private ExpandableHomepageAdapter adapter;
	private ExpandableListView list;
	private String uid;
	/**
	 * The server's total; it stays 0 until the first reply, so scrolling cannot page before then.
	 */
	private int total;
	/**
	 * Set while a request is out and cleared in both callbacks, so only one page loads at a time.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fav_layout);
		uid = getIntent().getStringExtra("uid");
		String nick = getIntent().getStringExtra("nick");
		((TextView) findViewById(R.id.fav_title)).setText((nick == null ? "" : nick) + "的收藏");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ExpandableListView) findViewById(R.id.fav_list);
		adapter = new ExpandableHomepageAdapter(this, datas);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is visible, no request is out, and fewer days are held
				// than the total.
				if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& datas.size() < total) {
					load(false);
				}
			}
		});
		load(true);
	}

	private void load(boolean reload) {
		loading = true;
		// A reload asks from "0"; paging asks from the day count, so with 10 days loaded it sends
		// "10".
		new MyFavTask(reload ? "0" : String.valueOf(datas.size()), reload, new MyFavTask.GetDaysCallBack() {
			@Override
			public void getDays(Collects collects, boolean reload) {
				loading = false;
				if (reload) {
					// A reload clears the old days only once new data has arrived, so a failed
					// reload leaves the list as it was.
					datas.clear();
				}
				total = collects.getTotal();
				datas.addAll(collects.getDayCollects());
				adapter.notifyDataSetChanged();
				// Every group is expanded again after each load, so newly added days also open.
				for (int i = 0; i < datas.size(); i++) {
					list.expandGroup(i);
				}
			}

			@Override
			public void noData(boolean reload) {
				// The empty view appears only when no day is loaded at all; a paging call that
				// finds no data leaves it hidden.
				loading = false;
				findViewById(R.id.fav_empty).setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
			}
		}, this, uid).executeA(new Void[] {});
	}
}
