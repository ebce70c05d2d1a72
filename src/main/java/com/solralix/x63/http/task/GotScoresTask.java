/*
 * Fetches the user's score items with the uid and token and lets AddScore.getScoreItems turn the
 * reply's attachment into a list. The list goes to the listener only while the activity is still
 * open.
 */
package com.solralix.x63.http.task;

import android.support.v4.app.FragmentActivity;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.data.AddScore;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the user's score tasks (login, avatar, profile, background, album, MiLa) with their score
 * and whether they were earned. Never hands on null.
 */
public class GotScoresTask extends AsyncTask<Void, Void, ArrayList<AddScore>> {

	private FragmentActivity activity;
	private GetScoreListener listener;

	public GotScoresTask(FragmentActivity activity, GetScoreListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected ArrayList<AddScore> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GOTSCORES), true, false);
		// Unlike the other tasks, this one never checks the status field: any reply with an
		// attachment object is parsed, and every other case ends in an empty list rather than
		// null.
		if (json != null) {
			json = json.optJSONObject("attachment");
			if (json != null) {
				return AddScore.getScoreItems(json);
			}
		}
		return new ArrayList<AddScore>();
	}

	@Override
	protected void onPostExecute(ArrayList<AddScore> result) {
		super.onPostExecute(result);
		if (listener != null && activity != null && !activity.isFinishing()) {
			listener.getScores(result);
		}
	}

	public interface GetScoreListener {
		public void getScores(ArrayList<AddScore> scores);
	}
}
