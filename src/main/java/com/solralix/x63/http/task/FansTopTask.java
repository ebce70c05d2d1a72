package com.solralix.x63.http.task;

import android.app.Activity;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.FansEntity;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads one page, from the offset start, of the star's fans ranked by score, with the user's own
 * rank. Never hands on null: a failed request gives an empty FansEntity.
 */
public class FansTopTask extends AsyncTask<Void, Void, FansEntity> {

	/**
	 * With 30 per page a full page moves the offset by 30: 0, 30, 60.
	 */
	public static final String DEFAULT_SIZE = "30";
	private String start;
	private FansCallback callback;
	private boolean loadMore;
	private Activity activity;

	public FansTopTask(String start, FansCallback callback, boolean loadMore, Activity activity) {
		this.start = start;
		this.callback = callback;
		this.loadMore = loadMore;
		this.activity = activity;
	}

	@Override
	protected FansEntity doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", Constants.SID);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		// Made before the request, so a failure hands on an empty entity rather than null.
		FansEntity entity = new FansEntity();
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETFANSTOP), true, false);
		if (json != null) {
			// Any reply with an attachment fills the entity, whatever its status.
			entity.fillThis(json.optJSONObject("attachment"));
		}
		return entity;
	}

	@Override
	protected void onPostExecute(FansEntity result) {
		super.onPostExecute(result);
		// The page asks when it becomes visible, which can be before it is attached (no activity yet).
		if (callback != null && (activity == null || !activity.isFinishing())) {
			// loadMore goes back unchanged, so the caller knows which of its requests this page
			// answers.
			callback.postFans(result, loadMore);
		}
	}

	public interface FansCallback {
		public void postFans(FansEntity fansEntity, boolean loadMore);
	}
}
