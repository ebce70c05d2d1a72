/*
 * Picks the follow or unfollow endpoint by followType, sends the session uid and token with the
 * target guid, and on status 200 builds a SampleFollowed from the attachment. The callback gets
 * that object together with the followType the task was made with, so one callback can handle both
 * directions.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.SampleFollowed;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Follows (followType 0) or unfollows (1) the user guid. Hands on the new follow state, or null
 * when the request failed.
 */
public class FollowedTask extends AsyncTask<Void, Void, SampleFollowed> {

	private int followType;
	private FollowCallback callback;
	private String guid;

	public FollowedTask(int followType, FollowCallback callback, String guid) {
		this.followType = followType;
		this.callback = callback;
		this.guid = guid;
	}

	@Override
	protected SampleFollowed doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("guid", guid);
		// Any followType other than 0 selects UNFOLLOW, not only 1.
		String url = followType == 0 ? Constants.FOLLOW : Constants.UNFOLLOW;
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		// A reply whose status is not 200 is treated like no reply and yields null.
		if (json != null && json.optInt("status") == 200) {
			SampleFollowed followed = new SampleFollowed();
			JSONObject attachment = json.optJSONObject("attachment");
			// With status 200 but no attachment, the result is a new, unfilled SampleFollowed
			// rather than null.
			if (attachment != null) {
				followed.fillThis(attachment);
			}
			return followed;
		}
		return null;
	}

	@Override
	protected void onPostExecute(SampleFollowed result) {
		super.onPostExecute(result);
		if (callback != null) {
			// result can be null here, so the callback must check it before use.
			callback.postCallbackMsg(result, followType);
		}
	}

	public interface FollowCallback {
		public void postCallbackMsg(SampleFollowed result, int followType);
	}
}
