/*
 * Builds its request through the overridable getUrl and getParas, so a subclass can reuse the
 * parsing with another endpoint or other parameters. A reply with status 200 gives a list of
 * UserInfo from attachment.users and sets total from attachment.total. Any other outcome gives
 * null, which the listener receives as onError.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page, from the offset start, of the users who sent gifts to the square sid, ranked by
 * their support; onError when no answer came.
 */
public class GetSenderTask extends AsyncTask<Void, Void, List<UserInfo>> {

	public static final String DEFAULT_SIZE = "20";
	/**
	 * An offset kept as an int and turned into text in getParas; start 20 with size "20" asks for
	 * the entries after the first twenty.
	 */
	private int start;
	private String sid;
	private GetSenderListener listener;
	/**
	 * Set in the background step and read in onPostExecute; it is protected so subclasses can read
	 * it, and it stays 0 on a new task when the attachment has no total.
	 */
	protected int total;

	public GetSenderTask(int start, String sid, GetSenderListener listener) {
		this.start = start;
		this.sid = sid;
		this.listener = listener;
	}

	/**
	 * Override to send the same request to another endpoint; the parsing stays the same.
	 */
	protected String getUrl() {
		return Constants.GETGIFTSENDERS;
	}

	/**
	 * Override to change the parameters. The returned map is used as built, so an override must
	 * add uid and token itself if its endpoint needs them.
	 */
	protected HashMap<String, String> getParas() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", sid);
		paras.put("start", String.valueOf(start));
		paras.put("size", DEFAULT_SIZE);
		return paras;
	}

	@Override
	protected List<UserInfo> doInBackground(Void... params) {
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(getParas(), getUrl()), true, false);
		// The status is checked before any parsing, so a non-200 reply becomes null and leads to
		// onError.
		if (json == null || json.optInt("status") != 200) {
			return null;
		}
		List<UserInfo> users = new ArrayList<UserInfo>();
		json = json.optJSONObject("attachment");
		// A status-200 reply without an attachment still counts as success: an empty list, with
		// total unchanged.
		if (json != null) {
			total = json.optInt("total");
			JSONArray array = json.optJSONArray("users");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					UserInfo user = new UserInfo();
					user.fillThis(array.optJSONObject(i));
					users.add(user);
				}
			}
		}
		return users;
	}

	@Override
	protected void onPostExecute(List<UserInfo> result) {
		super.onPostExecute(result);
		if (listener == null) {
			return;
		}
		if (result != null) {
			// total is passed first and may exceed users.size(), because the list holds only one
			// page.
			listener.onPostsenders(total, result);
		} else {
			listener.onError();
		}
	}

	public interface GetSenderListener {
		public void onPostsenders(int total, List<UserInfo> users);

		public void onError();
	}
}
