/*
 * Shows today's score tasks. onResume starts GetTasksTask, which requests GETDAILYTASKS, and
 * onPostExecute replaces the tasks list that TaskAdapter reads. A row whose got is above zero
 * shows as done in grey with no click; any other row shows +score in red, and tapping it calls
 * doTask, which opens the screen for that task type. A failed request shows the network tip and
 * leaves the previous list on screen.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.x63.PublishNewsActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.data.AddScore;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Today's score tasks (publish a post, publish a voice post, start MiLa...): each row shows its
 * score, grey once earned today; a task not yet done opens the screen where it is done.
 */
public class DailyTaskFragment extends Fragment {
	/**
	 * Shared by GetTasksTask and TaskAdapter, and changed only in onPostExecute on the UI thread.
	 */
	private ArrayList<AddScore> tasks = new ArrayList<AddScore>();
	private TaskAdapter adapter;
	private TextView tipView;

	public DailyTaskFragment() {
	}

	public DailyTaskFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.daily_task_fragment, null);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		tipView = (TextView) view.findViewById(R.id.task_tip);
		ListView listView = (ListView) view.findViewById(R.id.task_list);
		adapter = new TaskAdapter();
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tasks are reloaded every time the screen returns, so a task finished elsewhere turns
		// grey.
		new GetTasksTask().executeA(null, null);
	}

	private void doTask(AddScore task) {
		// Only the publish types and the MiLa types lead anywhere; a tap on any other type does
		// nothing.
		switch (task.getType()) {
		case AddScore.PUBLISH_NEWS:
		case AddScore.PUBLISH_VOICE_NEWS:
			startActivity(new Intent(getActivity(), PublishNewsActivity.class));
			break;
		case AddScore.START_MILA:
		case AddScore.INSTALL_MILA:
			MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME,
					"http://m.app-download.example/m.html?apple=0");
			break;
		default:
			break;
		}
	}

	class GetTasksTask extends com.solralix.x63.http.AsyncTask<Void, Void, ArrayList<AddScore>> {
		@Override
		protected ArrayList<AddScore> doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETDAILYTASKS), true, false);
			// No reply, a status other than 200 or a missing attachment object each give null,
			// which onPostExecute shows as a network error.
			if (json == null || json.optInt("status") != 200 || json.optJSONObject("attachment") == null) {
				return null;
			}
			// AddScore.getScoreItems keeps only the once-only tasks (160-210): today's tasks are read here
			ArrayList<AddScore> items = new ArrayList<AddScore>();
			JSONArray types = json.optJSONObject("attachment").optJSONArray("types");
			// A missing types array is caught by the loop condition and gives an empty list rather
			// than null, so the screen shows no rows instead of the error tip.
			for (int i = 0; types != null && i < types.length(); i++) {
				AddScore item = new AddScore();
				item.fillThis(types.optJSONObject(i));
				// The intro text is set only for these three types; other types keep whatever
				// intro the item already has.
				switch (item.getType()) {
				case AddScore.PUBLISH_NEWS:
					item.setScoreIntro("发布新闻");
					break;
				case AddScore.PUBLISH_VOICE_NEWS:
					item.setScoreIntro("发布语音");
					break;
				case AddScore.START_MILA:
					item.setScoreIntro("启动米拉");
					break;
				default:
					break;
				}
				items.add(item);
			}
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<AddScore> result) {
			// When the fragment is no longer attached to an activity the result is dropped.
			if (getActivity() == null) {
				return;
			}
			if (result == null) {
				tipView.setText(R.string.network_exception);
				tipView.setVisibility(View.VISIBLE);
				return;
			}
			tipView.setVisibility(View.GONE);
			// The list is cleared and refilled in place because the adapter reads this same list.
			tasks.clear();
			tasks.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}

	class TaskAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both branches below set the text, the colour and the click
			// listener; a reused row then keeps nothing from its previous task.
			if (convertView == null) {
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.get_score_item, null);
			}
			final AddScore task = tasks.get(position);
			((TextView) convertView.findViewById(R.id.score_text)).setText(task.getScoreIntro());
			TextView scoreView = (TextView) convertView.findViewById(R.id.score_value);
			// got above zero means the task was earned today. With score 5, got 1 shows "已完成\n 5分"
			// in grey and got 0 shows "\n+5分" in red.
			if (task.getGot() > 0) {
				scoreView.setText("已完成\n " + task.getScore() + "分");
				scoreView.setBackgroundColor(0xff828282);
				convertView.setOnClickListener(null);
			} else {
				scoreView.setText("\n+" + task.getScore() + "分");
				scoreView.setBackgroundColor(0xffff0000);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doTask(task);
					}
				});
			}
			return convertView;
		}
	}
}
