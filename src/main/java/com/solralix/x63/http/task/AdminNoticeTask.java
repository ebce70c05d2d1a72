/*
 * Pages through pending admin notices. Each call sends one time stamp with the user's uid, token
 * and sid, asks for DEFAULT_SIZE entries, and turns each element of the reply's notices array into
 * an AdminNotice, in reply order.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.AdminNotice;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the task posts waiting for an admin's review, older than the time stamp given to executeA
 * ("0" for the newest). type is handed back unchanged (0 replaces the list). Never hands on null.
 */
public class AdminNoticeTask extends AsyncTask<String, Void, List<AdminNotice>> {

	/**
	 * Page size sent as the size parameter, kept as a string because every request value is a
	 * string.
	 */
	public static final String DEFAULT_SIZE = "20";
	private GetTaskCallback callback;
	private int type;

	public AdminNoticeTask(GetTaskCallback callback, int type) {
		this.callback = callback;
		this.type = type;
	}

	@Override
	protected List<AdminNotice> doInBackground(String... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", Constants.SID);
		// The caller must pass at least one string to execute; with none, params[0] throws.
		paras.put("time", params[0]);
		paras.put("size", DEFAULT_SIZE);
		paras.put("pmtfs", "300-150");
		// Starts empty, so a missing reply, attachment or notices array all end as an empty list.
		// The callback cannot tell a failed request from no notices.
		List<AdminNotice> notices = new ArrayList<AdminNotice>();
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETADMINNOTICES), true, false);
		if (json != null) {
			json = json.optJSONObject("attachment");
			JSONArray array = json == null ? null : json.optJSONArray("notices");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					AdminNotice notice = new AdminNotice();
					notice.fillThis(array.optJSONObject(i));
					notices.add(notice);
				}
			}
		}
		return notices;
	}

	@Override
	protected void onPostExecute(List<AdminNotice> result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.postTaskList(result, type);
		}
	}

	public interface GetTaskCallback {
		public void postTaskList(List<AdminNotice> notices, int type);
	}
}
