/*
 * Searches the current user's fans by nickname, one page at a time, and passes the resulting users
 * to a SearchFansCallback. The request runs in doInBackground of a DialogAsyncTask built with the
 * activity, and onPostExecute calls the superclass before delivering the list.
 */
package com.solralix.x63.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.DialogAsyncTask;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFansTask extends DialogAsyncTask<Void, Void, List<UserInfo>> {
	/**
	 * Sent as size together with the caller's start to request one page of results.
	 */
	public static final String DEFAULT_SIZE = "20";
	private String searchNickName;
	private String start = "0";

	private SearchFansCallback callback;

	public SearchFansTask(Activity activity, String nick, String start,
			SearchFansCallback callback) {
		super(activity);
		this.searchNickName = nick;
		this.start = start;
		this.callback = callback;
	}

	@Override
	protected List<UserInfo> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.SEARCH_FANS;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		paras.put("nick", searchNickName);

		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		// The list starts empty and is returned as is when the response, the attachment or the
		// users array is missing, so callers then receive an empty list.
		List<UserInfo> users = new ArrayList<UserInfo>();
		if (json != null) {
			json = json.optJSONObject("attachment");
			JSONArray usersArray = null;
			if (json != null)
				usersArray = json.optJSONArray("users");
			if (usersArray != null && usersArray.length() > 0) {
				for (int i = 0; i < usersArray.length(); i++) {
					UserInfo user = new UserInfo();
					// Each array entry becomes one UserInfo filled from that object, in the order
					// the server sent them.
					user.fillThis(usersArray.optJSONObject(i));
					users.add(user);
				}
			}
		}
		return users;
	}

	@Override
	protected void onPostExecute(List<UserInfo> result) {
		super.onPostExecute(result);
		if (result != null) {
			callback.postFans(result);
		} else {
			Toast.makeText(SolraLixDragonApp.app,
					SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_LONG).show();
		}

	}

	public interface SearchFansCallback {
		public void postFans(List<UserInfo> users);
	}
}
