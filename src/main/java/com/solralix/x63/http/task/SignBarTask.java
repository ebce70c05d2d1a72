/*
 * Fetches a full URL built by the caller and turns each entry of attachment.apps into a SignData.
 * It then reports to the listener whether the request succeeded, along with the list.
 * doInBackground can return null, but the listener never receives null.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.SignData;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.ServerStub;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the sign-in list of the user's star apps from the URL it is given (built by the caller
 * from Constants.SIGN_URL): one SignData per app in attachment.apps.
 */
public class SignBarTask extends AsyncTask<String, Void, ArrayList<SignData>> {

	private SignLinstner listener;

	public SignBarTask(SignLinstner listener) {
		this.listener = listener;
	}

	@Override
	protected ArrayList<SignData> doInBackground(String... params) {
		JSONObject json = ServerStub.JSONRequest(params[0], true, false);
		// null here, unlike an empty list, is how a failed request or non-200 status is told apart
		// from a successful reply that lists no apps.
		if (json == null || json.optInt("status") != 200) {
			return null;
		}
		ArrayList<SignData> datas = new ArrayList<SignData>();
		json = json.optJSONObject("attachment");
		JSONArray array = json == null ? null : json.optJSONArray("apps");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				SignData data = new SignData();
				data.fillThis(array.optJSONObject(i));
				datas.add(data);
			}
		}
		return datas;
	}

	@Override
	protected void onPostExecute(ArrayList<SignData> result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.ResultData(result != null, result != null ? result : new ArrayList<SignData>());
		}
	}

	public interface SignLinstner {
		public void ResultData(boolean isOk, ArrayList<SignData> data);
	}
}
