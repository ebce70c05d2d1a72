/*
 * Shows the list of hot fan groups and loads 20 more each time the list is scrolled to its end.
 * load starts a GetHotTask unless one is already running. The task asks the server starting at the
 * number of groups already held, and onPostExecute appends the page and records the server's
 * total. The scroll listener compares the loaded count with that total.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.adapter.HotGroupAdapter;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.FtuanConversationsEntity;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hot fan groups (GETHOTFTUAN, {total, hots[]}), 20 at a time as the list scrolls; a row opens the
 * group's info (HotGroupAdapter).
 */
public class HotGroupListActivity extends AnalyticBaseActivity {

	/**
	 * Groups loaded so far; the adapter shows it, and its size is the start of the next page.
	 */
	private List<Ftuan> groups = new ArrayList<Ftuan>();
	private HotGroupAdapter adapter;
	/**
	 * -1 until the first reply, so groups.size() < total is false and scrolling loads nothing
	 * until that reply arrives. If the first request fails, total stays -1.
	 */
	private int total = -1;
	/**
	 * The last task started, kept so load can see whether a request is still running.
	 */
	private GetHotTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.hotgrouplist);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.hot_list);
		adapter = new HotGroupAdapter(this, groups);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int count) {
				// Fires when the last row is visible and fewer groups are held than the server's
				// total.
				if (count > 0 && first + visible >= count && groups.size() < total) {
					load();
				}
			}
		});
		load();
	}

	private void load() {
		// A running task means a page is already on its way with the same start, so no second one
		// is sent.
		if (task != null && task.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			return;
		}
		task = new GetHotTask();
		task.executeA(new Void[] {});
	}

	class GetHotTask extends AsyncTask<Void, Void, FtuanConversationsEntity> {
		@Override
		protected FtuanConversationsEntity doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("pmtfs", "300-550,300-150,300-0");
			// With 40 groups loaded this asks for start 40, size 20.
			paras.put("start", String.valueOf(groups.size()));
			paras.put("size", "20");
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETHOTFTUAN), true, false);
			// With no reply or no attachment the task yields null, and onPostExecute leaves the
			// list and total unchanged.
			if (json == null || json.optJSONObject("attachment") == null) {
				return null;
			}
			FtuanConversationsEntity entity = new FtuanConversationsEntity();
			entity.fillHotGroup(json.optJSONObject("attachment"));
			return entity;
		}

		@Override
		protected void onPostExecute(FtuanConversationsEntity result) {
			super.onPostExecute(result);
			if (result != null) {
				// The total is refreshed from every page, not only the first.
				total = result.getHotTotal();
				groups.addAll(result.getHots());
				adapter.notifyDataSetChanged();
			}
		}
	}
}
