package com.solralix.x63.http.task;

import android.widget.Toast;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.MyGroup;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Follows (type 0) or unfollows (type 1) the star app appId for the user. A follow hands on the
 * followed app as it now shows in the user's list; both hand back the list position they were
 * given. A failure shows a toast and calls nothing.
 */
public class AttentionTask extends AsyncTask<Void, Void, Boolean> {

	private int type;
	private int position;
	private int appId;
	private AttentionCallback callback;
	private MyGroup myGroup;

	public AttentionTask(int type, int position, int appId, AttentionCallback callback) {
		this.type = type;
		this.position = position;
		this.appId = appId;
		this.callback = callback;
	}

	/** Sends the follow (type 0) or unfollow (type 1) of appId; the reply, or null when none came. */
	public static JSONObject request(int type, int appId) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("fappid", String.valueOf(appId));
		// Any type other than 0 sends an unfollow.
		String url = type == 0 ? Constants.ATTENTION : Constants.UNATTENTION;
		return ServerStub.JSONRequest(ServerStub.buildSpecialURL(paras, url), true, false);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		JSONObject json = request(type, appId);
		// A reply without status 200 fails just as no reply does: toast, no callback.
		if (json == null || json.optInt("status") != 200) {
			return false;
		}
		if (type == 0) {
			// A follow always makes the group, even when the reply has no attachment, so
			// onPostAttention never gets null; it is then left unfilled.
			myGroup = new MyGroup();
			JSONObject attachment = json.optJSONObject("attachment");
			if (attachment != null) {
				myGroup.fillThis(attachment);
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// doInBackground returns a boolean on every path, so result is never null here.
		if (!result) {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_SHORT).show();
			return;
		}
		if (callback == null) {
			return;
		}
		if (type == 0) {
			callback.onPostAttention(myGroup, position);
		} else {
			// An unfollow hands back only the position the task was given.
			callback.onPostUnAttention(position);
		}
	}

	public interface AttentionCallback {
		public void onPostUnAttention(int position);

		public void onPostAttention(MyGroup myGroup, int position);
	}
}
