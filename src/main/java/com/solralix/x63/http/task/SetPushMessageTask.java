/*
 * Sends the on/off push setting for one group with the user's uid and token, and hands the
 * callback both a success flag and the requested setting.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Turns the push of the group ftid's new messages on (push true) or off (Ftuan.pushMessage).
 */
public class SetPushMessageTask extends AsyncTask<Void, Void, Boolean> {

	private String ftid;
	private boolean push;
	private SetPushCallback callback;

	public SetPushMessageTask(String ftid, boolean push, SetPushCallback callback) {
		this.ftid = ftid;
		this.push = push;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ftid", ftid);
		// The server takes "1" for on and "0" for off.
		paras.put("push", push ? "1" : "0");
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.SET_PUSHMESSAGE), true, false);
		// A missing reply and any status other than 200 both count as failure.
		return json != null && json.optInt("status") == 200;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (callback != null) {
			// push is echoed so the callback knows which setting the result refers to.
			callback.postPushResult(result, push);
		}
	}

	public interface SetPushCallback {
		public void postPushResult(boolean result, boolean push);
	}
}
