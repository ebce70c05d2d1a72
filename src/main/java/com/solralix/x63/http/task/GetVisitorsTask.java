/*
 * Requests one page of visitors for the user guid, sending the logged-in user's uid and token, the
 * offset start and a fixed page size, and parses the attachment into a Visitors object. The
 * callback runs only while the FragmentActivity is still alive.
 */
package com.solralix.x63.http.task;

import android.support.v4.app.FragmentActivity;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.Visitors;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads one page of the visitors of uid's homepage from the offset start (refresh: a reload from
 * the top). Hands on null when no answer came.
 */
public class GetVisitorsTask extends AsyncTask<Void, Void, Visitors> {

	/**
	 * Kept as a string because every request parameter goes into a String map.
	 */
	public static final String DEFAULT_SIZE = "20";
	private String uid;
	private String start;
	private boolean refresh;
	private FragmentActivity activity;
	private VisitorsCallback callback;

	public GetVisitorsTask(String uid, String start, boolean refresh, FragmentActivity activity, VisitorsCallback callback) {
		this.uid = uid;
		this.start = start;
		this.refresh = refresh;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected Visitors doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("guid", uid);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETVISITORS), true, false);
		if (json != null && json.optInt("status") == 200) {
			JSONObject attachment = json.optJSONObject("attachment");
			if (attachment != null) {
				Visitors visitors = new Visitors();
				visitors.fillThis(attachment);
				return visitors;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Visitors result) {
		super.onPostExecute(result);
		// Skipping the callback when the activity is null or finishing keeps a result from
		// reaching a screen that is closing. Otherwise a null result, from no reply, a non-200
		// status or no attachment, still reaches the callback.
		if (callback != null && activity != null && !activity.isFinishing()) {
			callback.getVisitors(result);
		}
	}

	public interface VisitorsCallback {
		public void getVisitors(Visitors visitors);
	}
}
