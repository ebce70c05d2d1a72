/*
 * Shows a waiting dialog, then posts the share text, picture id and target SNS list with the
 * user's uid and token. On return it hides the dialog and toasts the outcome. The dialog is
 * created in onPreExecute and dismissed only in onPostExecute, so both must run on the same task
 * instance in that order.
 */
package com.solralix.x63.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shares the app invitation text, with the uploaded picture mid ("0" for none), to the user's bound
 * SNS accounts (server SNS ids joined with ','). Closes the screen when the server took it.
 */
public class ShareAppTask extends AsyncTask<Void, Void, Integer> {

	private Activity activity;
	private String mid;
	private String shareTypes;
	private String text;
	private Dialog waiting;

	public ShareAppTask(Activity activity, String mid, String shareTypes, String text) {
		this.activity = activity;
		this.mid = mid;
		this.shareTypes = shareTypes;
		this.text = text;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// For a closing activity the dialog is skipped, which leaves waiting null; onPostExecute
		// checks for that before dismissing.
		if (!activity.isFinishing()) {
			waiting = DialogMag.buildDialog2(activity, activity.getString(R.string.prompt), activity.getString(R.string.waiting));
			waiting.show();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("mid", mid);
		paras.put("snsids", shareTypes);
		paras.put("content", text);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.SHARE_APP), true, false);
		return json == null ? -1 : json.optInt("status");
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Returning early for a finishing activity also skips the dismissal and both toasts, so no
		// UI is touched for a closing screen.
		if (activity.isFinishing()) {
			return;
		}
		if (waiting != null && waiting.isShowing()) {
			waiting.dismiss();
		}
		if (result == 200) {
			Toast.makeText(SolraLixDragonApp.app, "分享成功", Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			Toast.makeText(SolraLixDragonApp.app, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
}
