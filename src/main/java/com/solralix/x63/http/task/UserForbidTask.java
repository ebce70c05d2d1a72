package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * An admin forbids the user uid to post for days days (0: for ever), or lifts the ban when the
 * user is already disabled. The listener gets whether it was a lift and whether the reply status
 * was 200.
 */
public class UserForbidTask extends AsyncTask<Void, Void, Boolean> {

	private String uid;
	private boolean isDisabled;
	private int days;
	private OnForbidListener listener;

	public UserForbidTask(String uid, boolean isDisabled, int days, OnForbidListener listener) {
		this.uid = uid;
		this.isDisabled = isDisabled;
		this.days = days;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// The target user goes as guid, because uid carries the admin's own id for the token.
		paras.put("guid", uid);
		String url;
		// Lifting a ban uses its own endpoint and sends no days; days is read only for a new ban.
		if (isDisabled) {
			url = Constants.UNFORBID_USER;
		} else {
			url = Constants.FORBID_USER;
			paras.put("days", String.valueOf(days));
		}
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		return json != null && json.optInt("status") == 200;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			// The first argument is isDisabled, so true means the request was a lift.
			listener.onForbidResult(isDisabled, result);
		}
	}

	public interface OnForbidListener {
		public void onForbidResult(boolean forbid, boolean result);
	}
}
