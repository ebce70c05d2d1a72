/*
 * Only a reply with status 200 and an attachment produces a FindData. It is stored in the static
 * FindModule.findData during the background step, and any other outcome yields null, which the
 * listener receives as onNoData.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.FindModule;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.data.FindData;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the discovery channels of the star app into a FindData (which also adds the menu items
 * its channels stand for) and keeps it as FindModule.findData. onNoData when nothing came.
 */
public class GetAdListTask extends AsyncTask<Void, Void, FindData> {

	private AdListListener listener;

	public GetAdListTask(AdListListener listener) {
		this.listener = listener;
	}

	@Override
	protected FindData doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", Constants.SID);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETADLIST), true, false);
		if (json != null && json.optInt("status") == 200) {
			json = json.optJSONObject("attachment");
			if (json != null) {
				FindData data = new FindData();
				data.fillThis(json);
				// Set during the background step, so FindModule.findData already holds the new
				// data when onPostAdListData runs; a failed request leaves the previous value in
				// place.
				FindModule.findData = data;
				return data;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(FindData result) {
		super.onPostExecute(result);
		// With no listener the result is dropped, but FindModule.findData has already been set.
		if (listener == null) {
			return;
		}
		if (result != null) {
			listener.onPostAdListData(result);
		} else {
			listener.onNoData();
		}
	}

	public interface AdListListener {
		public void onPostAdListData(FindData data);

		public void onNoData();
	}
}
