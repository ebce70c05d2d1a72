/*
 * Builds the request from the signed-in user's uid and token, the app's sid and the three given
 * values. It sends the request in the background, then passes one success flag to the callback.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds a post to the best (精华) posts, with a reason; top "1" also pins it. True when the reply
 * status is 200.
 */
public class AddGoodTask extends AsyncTask<Void, Void, Boolean> {

	private String spid;
	private String top;
	private String reason;
	private AddGoodCallback callback;

	public AddGoodTask(String spid, String top, String reason, AddGoodCallback callback) {
		this.spid = spid;
		this.top = top;
		this.reason = reason;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", Constants.SID);
		paras.put("spid", spid);
		paras.put("top", top);
		paras.put("reason", reason);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.ADDGOOD), true, false);
		// A missing reply and any status other than 200 both give false, so the callback cannot
		// tell a failed request from a refusal; the value is never null.
		return json != null && json.optInt("status") == 200;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// With no callback the result is dropped, and no failure toast is shown here.
		if (callback != null) {
			callback.postAddGoodResult(result);
		}
	}

	public interface AddGoodCallback {
		public void postAddGoodResult(boolean addGood);
	}
}
