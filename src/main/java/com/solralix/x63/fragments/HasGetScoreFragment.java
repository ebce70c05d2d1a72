/*
 * Lists the score items returned by GotScoresTask, showing which are already obtained and letting
 * taps on unobtained items open the related screen. A load runs when the view is created and again
 * whenever a local broadcast with UPDATE_ACTION arrives. The receiver is registered in onCreate
 * and unregistered in onDestroy. Each load refills the shared scores list in place and notifies
 * ScoreAdapter, which reads that list directly.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.UserAlbumsActivity;
import com.solralix.x63.UserInfoActivity;
import com.solralix.x63.data.AddScore;
import com.solralix.x63.http.task.GotScoresTask;
import com.solralix.x63.http.task.GotScoresTask.GetScoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HasGetScoreFragment extends Fragment {

	ListView mListView;
	
	GotScoresTask mGotScoresTask;
	
	private ArrayList<AddScore> scores = new ArrayList<AddScore>();
	
	private ScoreAdapter mAdapter;
	
	/**
	 * Any component sending this action through LocalBroadcastManager makes the fragment reload
	 * its scores.
	 */
	public final static String UPDATE_ACTION = "com.solralix.update.scoreaction";
	
	BroadcastReceiver reveiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getScoresRequest();
		}
	};
	
	public HasGetScoreFragment(){
		
	}
	
	public HasGetScoreFragment(Bundle bundle){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered on the application context for the fragment's whole lifetime, not its view's,
		// and removed again in onDestroy.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(reveiver, new IntentFilter(UPDATE_ACTION));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(reveiver);
	}
	
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.has_get_score_fragment, null);
		
		mListView = (ListView) view.findViewById(R.id.score_list);
		
		mAdapter = new ScoreAdapter();
		
		mListView.setAdapter(mAdapter);
		
		getScoresRequest();
		
		return view;
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}


	private void getScoresRequest() {
		// The callback replaces the contents of the shared list, sorts it, then notifies the
		// adapter.
		mGotScoresTask = new GotScoresTask(getActivity(), new GetScoreListener() {
			
			@Override
			public void getScores(ArrayList<AddScore> scores) {
				HasGetScoreFragment.this.scores.clear();
				HasGetScoreFragment.this.scores.addAll(scores);
				Collections.sort(HasGetScoreFragment.this.scores, new Comparator<AddScore>() {

					@Override
					public int compare(AddScore lhs, AddScore rhs) {
						if (lhs.getGot()>0) {
							return 0;
						}else if (lhs.getGot()<0) {
							return -1;
						}else {
							return 0;
						}
					}
				});
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mGotScoresTask.executeA(null , null);
	}
	
	class Holder{
		TextView textIntr;
		TextView textScore;
	}
	
	/**
	 * Reads the fragment's scores list directly, so getCount follows every refill.
	 */
	class ScoreAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return scores.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the AddScore at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates a new row only when there is no recycled view, and caches its two TextViews
			// in a Holder tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.get_score_item, null);
				holder = new Holder();
				holder.textIntr = (TextView) convertView.findViewById(R.id.score_text);
				holder.textScore = (TextView) convertView.findViewById(R.id.score_value);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			holder.textIntr.setText(scores.get(position).getScoreIntro());
			final AddScore score = scores.get(position);
			if (score.getGot()>0) {
				// The listener is cleared because a recycled row may still carry one set for an
				// unobtained item.
				convertView.setOnClickListener(null);
				// Obtained items show an already-obtained label with the score and one background
				// color, while others show "+score" with a different color and get a click
				// handler.
				holder.textScore.setText("已获取\n "+scores.get(position).getScore()+"分");
				holder.textScore.setBackgroundColor(0xff828282);
			}else {
				holder.textScore.setText("\n+"+scores.get(position).getScore()+"分");
				holder.textScore.setBackgroundColor(0xffff0000);
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Types 170, 180 and 190 open UserInfoActivity, type 200 opens
						// UserAlbumsActivity, and any other type ignores the tap.
						switch (score.getType()) {
						case 170:
							startUserActivity();
							break;
						case 180:
							startUserActivity();
							break;
						case 190:
							startUserActivity();
							break;
						case 200:
							Intent intent = new Intent(getActivity(), UserAlbumsActivity.class);
							startActivity(intent);
							break;
						default :
							break;
						}
					}
				});
			}
			return convertView;
		}
		
		
		
	}

	private void startUserActivity() {
		Intent intent = new Intent(getActivity(), UserInfoActivity.class);
		startActivity(intent);
	}
	
	
}
