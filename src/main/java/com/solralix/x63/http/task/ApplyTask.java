package com.solralix.x63.http.task;

import android.content.Context;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks to join the group ftid. The listener gets the reply status (200 sent, 404 already a member,
 * 405 group full, 406 invited already, 450 not allowed, 500 server error), -1 when no reply came.
 */
public class ApplyTask extends AsyncTask<Void, Void, Integer> {

	private Context context;
	private String ftid;
	private ApplyListener listener;

	public ApplyTask(Context context, String ftid, ApplyListener listener) {
		this.context = context;
		this.ftid = ftid;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ftid", ftid);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.APPLY_GROUP), true, false);
		if (json == null) {
			// -1 stays apart from every server status, so "no reply" is never taken for a status.
			return -1;
		}
		// optInt gives 0 when the reply has no "status", so 0 means a reply without one.
		return json.optInt("status");
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onResult(result);
		}
	}

	public interface ApplyListener {
		public void onResult(int result);
	}
}
