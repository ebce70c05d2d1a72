package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.AppItem;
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
 * Loads, for the main (hub) app, the star apps the user follows ([0], MyGroup) and the hot star apps
 * suggested to follow ([1], AppItem). Always two lists, both empty when nothing came. isLocal lets
 * the last saved reply stand in when the server does not answer; mainApp sends the hub's own app
 * id.
 */
public class GetFtuanListTask extends AsyncTask<Void, Void, List<List<Object>>> {

	private GetGroupListCallback callback;
	private boolean mainApp;
	private boolean isLocal;

	public GetFtuanListTask(GetGroupListCallback callback, boolean mainApp, boolean isLocal) {
		this.callback = callback;
		this.mainApp = mainApp;
		this.isLocal = isLocal;
	}

	@Override
	protected List<List<Object>> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// Both branches hit the same endpoint with the same parameters. Only buildSpecialURL
		// carries the hub's own app id.
		String url = mainApp ? ServerStub.buildSpecialURL(paras, Constants.GETMYFTUANLIST)
				: ServerStub.buildURL(paras, Constants.GETMYFTUANLIST);
		List<Object> myGroups = new ArrayList<Object>();
		List<Object> hotApps = new ArrayList<Object>();
		// isLocal is passed on as the last argument of JSONRequest. Per the class comment, this
		// lets a saved reply stand in when the server does not answer.
		JSONObject json = ServerStub.JSONRequest(url, true, isLocal);
		if (json != null) {
			json = json.optJSONObject("attachment");
			if (json != null) {
				// The two arrays are read independently, so a missing mygroups still lets hots
				// load, and the reverse.
				JSONArray array = json.optJSONArray("mygroups");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						MyGroup group = new MyGroup();
						group.fillThis(array.optJSONObject(i));
						myGroups.add(group);
					}
				}
				// The status is not checked: any reply with an attachment is parsed, whatever its
				// status.
				array = json.optJSONArray("hots");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						AppItem item = new AppItem();
						item.fillThis(array.optJSONObject(i));
						hotApps.add(item);
					}
				}
			}
		}
		// The order is fixed: [0] holds followed groups and [1] hot apps. The callback gets them
		// apart only by index.
		List<List<Object>> lists = new ArrayList<List<Object>>();
		lists.add(myGroups);
		lists.add(hotApps);
		return lists;
	}

	@Override
	protected void onPostExecute(List<List<Object>> result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onPostGroupList(result);
		}
	}

	public interface GetGroupListCallback {
		public void onPostGroupList(List<List<Object>> groups);
	}
}
