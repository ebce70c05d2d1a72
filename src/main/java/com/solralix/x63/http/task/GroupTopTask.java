/*
 * Sends the pin or unpin request for one group and reports a plain success flag together with the
 * requested top value. The callback can then update its state for the direction it asked for.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Pins the group ftid to the top of the user's group list (top true) or unpins it (Ftuan.top).
 */
public class GroupTopTask extends AsyncTask<Void, Void, Boolean> {

	private String ftid;
	private boolean top;
	private GroupTopCallback callback;

	public GroupTopTask(String ftid, boolean top, GroupTopCallback callback) {
		this.ftid = ftid;
		this.top = top;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ftid", ftid);
		// The server takes the flag as "1" or "0", not as a Java boolean string.
		paras.put("top", top ? "1" : "0");
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.TOP_GROUP), true, false);
		return json != null && json.optInt("status") == 200;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callback != null) {
			// Passing top back lets one callback serve both pin and unpin requests.
			callback.postTopResult(result, top);
		}
	}

	public interface GroupTopCallback {
		public void postTopResult(boolean result, boolean top);
	}
}
