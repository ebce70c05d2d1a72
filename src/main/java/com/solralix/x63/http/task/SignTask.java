package com.solralix.x63.http.task;

import android.content.Context;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.data.Sign;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Signs the user in to the current star app for today. The Sign handed back carries the reply
 * status (200 signed) and the sign days, rank and score of the attachment; null when no reply came.
 */
public class SignTask extends AsyncTask<Void, Void, Sign> {

	private Context context;
	private SignResult signResult;

	public SignTask(Context context, SignResult signResult) {
		this.context = context;
		this.signResult = signResult;
	}

	@Override
	protected Sign doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.SIGN), true, false);
		// With no reply at all there is no Sign and the callback is never called.
		if (json == null) {
			return null;
		}
		Sign sign = new Sign();
		// The status is kept even when it is not 200 so the caller can tell signed from other
		// replies; optInt gives 0 when the reply has no status.
		sign.setSignStatus(json.optInt("status"));
		JSONObject attachment = json.optJSONObject("attachment");
		// Without an attachment the Sign carries only the status.
		if (attachment != null) {
			sign.fillThis(attachment);
		}
		return sign;
	}

	@Override
	protected void onPostExecute(Sign result) {
		super.onPostExecute(result);
		if (signResult != null && result != null) {
			signResult.signResult(result);
		}
	}

	public interface SignResult {
		public void signResult(Sign sign);
	}
}
