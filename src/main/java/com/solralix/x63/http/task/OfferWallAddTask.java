/*
 * Reports an offer-wall score award to the server in the background and passes the score the
 * server returns to an optional listener.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class OfferWallAddTask extends AsyncTask<Void, Void, Integer> {
	AddScoreListener listener;
	private int score;
	private int kid;
	private String loc;

	public OfferWallAddTask(int score, int kid, String loc, AddScoreListener listener) {
		this.score = score;
		this.kid = kid;
		this.loc = loc;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return addScore();
	}

	private int addScore() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.OFFERWALL_ADD;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid",
				Constants.PID);
		paras.put("z", String.valueOf(score));
		paras.put("kid", String.valueOf(kid));
		paras.put("loc", loc);
		url = ServerStub.buildURL(paras, url);

		// This local shadows the score field: the field is what gets sent as z, while this local
		// holds the score read back from the response.
		int score = 0;
		JSONObject json = ServerStub.JSONRequest(url,
				true, false);
		if (json != null) {
			JSONObject countJson = json.optJSONObject("attachment");
			// The returned score is used only when the attachment exists and status is 200; any
			// other outcome, including no response, yields 0.
			if (countJson != null && json.optInt("status")==200) {
				score=countJson.optInt("score");
			}
		}

		return score;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostAddScore(result);
		}
	}

	public interface AddScoreListener {
		public void onPostAddScore(int score);
	}
}
