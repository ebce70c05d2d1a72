/*
 * Sends the admin's uid and token with the post id, level and note, reduces the reply to a success
 * flag, and reports that flag through the callback.
 */
package com.solralix.x63.http.task;

import android.widget.Toast;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * An admin's review of a task post: level 3, 2 or 1 rates it, 0 ignores it; content is the note.
 * True when the reply status is 200; a failure also shows a toast.
 */
public class AdminInspectTask extends AsyncTask<Void, Void, Boolean> {

	private String spid;
	private String level;
	private String content;
	private InspectCallback callback;

	public AdminInspectTask(String spid, String level, String content, InspectCallback callback) {
		this.spid = spid;
		this.level = level;
		this.content = content;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("spid", spid);
		paras.put("level", level);
		paras.put("content", content);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.ADMIN_INSPECT), true, false);
		// No reply and any status but 200 both give false; the value is never null, so the
		// unboxing in onPostExecute holds.
		return json != null && json.optInt("status") == 200;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// On failure the toast comes first and the callback still runs with false. Callers get
		// both outcomes and should not show a second failure message.
		if (!result) {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_SHORT).show();
		}
		if (callback != null) {
			callback.postInspectResult(result);
		}
	}

	public interface InspectCallback {
		public void postInspectResult(boolean msg);
	}
}
