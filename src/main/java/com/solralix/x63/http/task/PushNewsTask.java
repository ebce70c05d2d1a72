/*
 * Asks the server in the background to enable push for the given spid and shows a toast with the
 * outcome.
 */
package com.solralix.x63.http.task;

import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class PushNewsTask extends AsyncTask<Void, Void, Integer> {

	String spid;

	public PushNewsTask(String spid) {
		this.spid = spid;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.PUSH_NEWS;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("spid", spid);
		paras.put("sid", Constants.SID);
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		// No response maps to 0, which, like any status other than 200, falls to the failure
		// toast.
		if (json != null) {
			return json.optInt("status");
		} else {
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case 200:
			// The toasts say, in Chinese, that setting push succeeded or failed.
			Toast.makeText(SolraLixDragonApp.app, "设置推送成功!", Toast.LENGTH_SHORT)
					.show();
			break;

		default:
			Toast.makeText(SolraLixDragonApp.app, "设置推送失败!", Toast.LENGTH_SHORT)
					.show();
			break;
		}

	}
}
