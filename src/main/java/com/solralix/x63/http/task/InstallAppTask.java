package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports the partner apps (ids joined with ',') the user has installed, so the server can give
 * their score. True when the reply status is 200.
 */
public class InstallAppTask extends AsyncTask<Void, Void, Boolean> {

	private String ids;
	private InStallListener listener;

	public InstallAppTask(String ids, InStallListener listener) {
		this.ids = ids;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// Partner app ids joined with ',', e.g. "12,34".
		paras.put("ids", ids);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.INSTALLAPPS), true, false);
		// True only when a reply came with status 200.
		return json != null && json.optInt("status") == 200;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.installResult(result);
		}
	}

	public interface InStallListener {
		public void installResult(boolean result);
	}
}
