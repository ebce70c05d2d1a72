/*
 * Shows one vote's title and a ranked list of its candidates, loaded once in onCreate by
 * GetVoteTask using the "id" extra. The models list goes to the adapter in onCreate; the task
 * later refills that same list and notifies the adapter. Tapping a row whose status is not 10
 * opens GiftActivity with that row's vote URL. Rows with status 10 ignore taps.
 */
package com.solralix.x63;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.adapter.VoteAdpter;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.StarVoteRankModel;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * One vote (extra "id", the vote id): its name and the ranking of its candidates, loaded from
 * GETVOTES as VoteFragment loads the board's vote; a candidate still open (status != 10) opens
 * its gift page.
 */
public class VoteDetailActivity extends AnalyticBaseActivity {

	private VoteAdpter adapter;
	/**
	 * Handed to the adapter once in onCreate and only refilled after that, never reassigned.
	 */
	private ArrayList<StarVoteRankModel> models = new ArrayList<StarVoteRankModel>();
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.vote_detail_activity);
		title = (TextView) findViewById(R.id.vote_title);
		ListView list = (ListView) findViewById(R.id.vote_list);
		adapter = new VoteAdpter(this);
		adapter.setModels(models);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (models.get(position).getStatus() != 10) {
					Intent intent = new Intent(VoteDetailActivity.this, GiftActivity.class);
					// Only the row's own URL is passed, as "url".
					intent.putExtra("url", models.get(position).getVoteUrl());
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Started once only; nothing reloads, so the list shows whatever the first reply
		// contained.
		new GetVoteTask(getIntent().getStringExtra("id")).executeA(new Void[] {});
	}

	class GetVoteTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Sent to the server as the "vid" parameter.
		 */
		private String vid;

		GetVoteTask(String vid) {
			this.vid = vid;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("vid", vid);
			paras.put("sid", Constants.SID);
			paras.put("pmtfs", "300-150,300-250");
			paras.put("start", "0");
			// First page only: up to 50 candidates from offset 0, and nothing requests more.
			paras.put("size", "50");
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETVOTES), true, false);
			// A missing reply or a status other than 200 gives null, leaving the title and the
			// empty list as they were.
			if (json != null && json.optInt("status") == 200) {
				return json.optJSONObject("attachment");
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject attachment) {
			super.onPostExecute(attachment);
			if (attachment == null) {
				return;
			}
			title.setText(attachment.optString("sname"));
			// Cleared before adding so that a repeated load would not duplicate rows.
			models.clear();
			models.addAll(StarVoteRankModel.getModels(attachment.optJSONArray("list")));
			adapter.notifyDataSetChanged();
		}
	}
}
