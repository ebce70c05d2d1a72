/*
 * Requests the score apps with the session uid and token, records the reply status in retCode, and
 * parses attachment.apps into AppItem objects. Only a reply that has an apps array replaces the
 * static FindModule.scoreApps; otherwise the earlier list stays. The callback gets the list, which
 * may be empty, plus retCode.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.FindModule;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.AppItem;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the partner apps that give score when installed, with whether the user installed each;
 * keeps them as FindModule.scoreApps and hands on the list (never null) with the reply status
 * (-1 when no reply came).
 */
public class GetAppsTask extends AsyncTask<Void, Void, ArrayList<AppItem>> {

	private GetAppsInfo callback;
	/**
	 * Stays -1 only when no reply came; any reply overwrites it, and a reply without a status
	 * gives 0 through optInt.
	 */
	private int retCode = -1;

	public GetAppsTask(GetAppsInfo callback) {
		this.callback = callback;
	}

	@Override
	protected ArrayList<AppItem> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		ArrayList<AppItem> apps = new ArrayList<AppItem>();
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETSCOREAPPS), true, false);
		if (json != null) {
			// Set before parsing, so a status such as 500 still reaches the callback along with an
			// empty list.
			retCode = json.optInt("status");
			json = json.optJSONObject("attachment");
			JSONArray array = json == null ? null : json.optJSONArray("apps");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					AppItem item = new AppItem();
					item.fillThis(array.optJSONObject(i));
					apps.add(item);
				}
				// Assigned even when the array is empty, so an empty apps array clears the shared
				// list. The same list object is returned, so the callback and FindModule hold one
				// list.
				FindModule.scoreApps = apps;
			}
		}
		return apps;
	}

	@Override
	protected void onPostExecute(ArrayList<AppItem> result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onpostAppsInfo(result, retCode);
		}
	}

	public interface GetAppsInfo {
		public void onpostAppsInfo(ArrayList<AppItem> appsList, int ret_code);
	}
}
