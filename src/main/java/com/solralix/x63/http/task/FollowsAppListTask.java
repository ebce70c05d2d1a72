/*
 * Fetches the apps followed by guid, turns attachment.apps into MyGroup objects and hands the list
 * to the callback. All the work is in the static getFollowedApps, so it can be called directly
 * without starting a task; the task only wraps it and passes on its result.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.MyGroup;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the star apps the user guid follows. Never hands on null.
 */
public class FollowsAppListTask extends AsyncTask<Void, Void, List<MyGroup>> {

	private String guid;
	private GetFollowedAppsCallback callback;

	public FollowsAppListTask(String guid, GetFollowedAppsCallback callback) {
		this.guid = guid;
		this.callback = callback;
	}

	/** The followed apps of guid, read on the calling thread; empty when the request failed. */
	public static List<MyGroup> getFollowedApps(String guid) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("guid", guid);
		List<MyGroup> groups = new ArrayList<MyGroup>();
		// The URL comes from buildSpecialURL, not buildURL.
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildSpecialURL(paras, Constants.GETFOLLOWEDAPPS), true, false);
		// The reply's status is not checked: any reply that has an attachment.apps array is read.
		if (json != null) {
			json = json.optJSONObject("attachment");
			JSONArray array = json == null ? null : json.optJSONArray("apps");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					MyGroup group = new MyGroup();
					// Each element is read with optJSONObject, so an entry that is not an object
					// reaches fillThis as null.
					group.fillThis(array.optJSONObject(i));
					groups.add(group);
				}
			}
		}
		return groups;
	}

	@Override
	protected List<MyGroup> doInBackground(Void... params) {
		// The list comes straight from the static fetch, so it is never null.
		return getFollowedApps(guid);
	}

	@Override
	protected void onPostExecute(List<MyGroup> result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onPostFollowedApps(result);
		}
	}

	public interface GetFollowedAppsCallback {
		public void onPostFollowedApps(List<MyGroup> groups);
	}
}
