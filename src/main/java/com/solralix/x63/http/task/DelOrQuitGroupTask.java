/*
 * Sends the user's uid and token with the group id to the disband or leave endpoint chosen by
 * action. It reduces the reply to a success flag and acts on it only while the given activity is
 * still open.
 */
package com.solralix.x63.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Disbands the group ftid (action 0, owner) or leaves it (any other action). The callback runs only
 * when the reply status is 200; otherwise a toast tells of the failure.
 */
public class DelOrQuitGroupTask extends AsyncTask<Void, Void, Boolean> {

	private String ftid;
	private int action;
	private DelOrQuitGroupCallback callback;
	private Activity activity;

	public DelOrQuitGroupTask(String ftid, int action, DelOrQuitGroupCallback callback, Activity activity) {
		this.ftid = ftid;
		this.action = action;
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ftid", ftid);
		// Only 0 selects disbanding; every other value, such as 1, leaves the group.
		String url = action == 0 ? Constants.DEL_GROUP : Constants.QUIT_GROUP;
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		return json != null && json.optInt("status") == 200;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// With no activity, or one that is finishing, neither the callback nor the failure toast
		// runs, so the outcome is dropped.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (result) {
			if (callback != null) {
				// result is always true here, so the callback's flag carries no information.
				callback.postOpertion(result);
			}
		} else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_SHORT).show();
		}
	}

	public interface DelOrQuitGroupCallback {
		public void postOpertion(boolean isResult);
	}
}
