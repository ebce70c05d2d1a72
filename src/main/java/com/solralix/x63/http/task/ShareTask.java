package com.solralix.x63.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shares a post (id, of type: 58 a post) with text to the user's bound SNS account snsid ("1" for
 * Sina), after publishing; the screen it was started from closes when it ends. Hands back the reply
 * status, -1 when none came.
 */
public class ShareTask extends AsyncTask<Void, Void, Integer> {

	private Activity activity;
	private String id;
	private String snsid;
	private String text;
	private int type;

	public ShareTask(Activity activity, String id, String snsid, String text, int type) {
		this.activity = activity;
		this.id = id;
		this.snsid = snsid;
		this.text = text;
		this.type = type;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("id", id);
		paras.put("snsids", snsid);
		paras.put("content", text);
		// The post type goes as a decimal string, e.g. "58" for a post.
		paras.put("type", String.valueOf(type));
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.SHARE), true, false);
		// -1 marks no reply, which shows the failure toast.
		return json == null ? -1 : json.optInt("status");
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Only a failure is reported. A successful share stays silent.
		if (result != 200) {
			Toast.makeText(SolraLixDragonApp.app, "分享失败", Toast.LENGTH_SHORT).show();
		}
		// The screen closes whatever the result, but only if it is not already finishing.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
