/*
 * Loads one page of a user's collections in the background and reports it to a GetDaysCallBack.
 * onPreExecute shows a waiting dialog on first loads only. doInBackground picks the endpoint by
 * whether uid is the signed-in user's id. onPostExecute dismisses the dialog, then calls getDays
 * or noData with the same reload flag.
 */
package com.solralix.x63.http.task;

import android.app.Dialog;
import android.content.Context;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.Collects;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

public class MyFavTask extends AsyncTask<Void, Void, Collects> {
	public static final String DEFAULT_SIZE = "7";
	private String start;
	private boolean reload;
	private GetDaysCallBack callback;
	private Dialog waiting;
	private Context context;
	private String uid;

	public MyFavTask(String start, boolean reload, GetDaysCallBack callback,
			Context context,String uid) {
		super();
		this.start = start;
		this.reload = reload;
		this.callback = callback;
		this.context = context;
		this.uid=uid;
	}

	@Override
	protected void onPostExecute(Collects rslt) {
		super.onPostExecute(rslt);
		if (waiting != null) {
			if (waiting.isShowing()) {
				waiting.dismiss();
			}
		}
		// A null result and a parsed Collects with no day entries both count as no data, so
		// getDays is called only when at least one day is present.
		if (rslt != null && rslt.getDayCollects().size() > 0)
			callback.getDays(rslt, reload);
		else {
			callback.noData(reload);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A reload skips the dialog, so waiting stays null and the dismissal in onPostExecute does
		// nothing.
		if (!reload) {
			waiting = DialogMag.buildDialog2(context,
					context.getString(R.string.prompt),
					context.getString(R.string.waiting));
			waiting.show();
		}
	}

	@Override
	protected Collects doInBackground(Void... params) {
		Collects rslt = getCollects(start);
		return rslt;
	}

	private Collects getCollects(String start) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url;
		// For one's own collections the request sends uid and token; another user's list is
		// requested by touid, with no token and a different mmtfs value.
		if (uid.equals(SolraLixDragonApp.user.getId())) {
			url = Constants.MYCOLLECT;
			paras.put("uid", uid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("start", start);
			paras.put("size", "7");
			paras.put("appid", Constants.PID);
			paras.put("pmtfs", "300-250,300-150,300-0");
			paras.put("mmtfs", "400-200");
			paras.put("vmtfs", "300-250,300-150,400-200");
			paras.put("psize", "6");

		} else {
			url = Constants.OTHER_COLLECT;
			paras.put("touid", uid);
			paras.put("start", start);
			paras.put("size", "7");
			paras.put("appid", Constants.PID);
			paras.put("pmtfs", "300-250,300-150,300-0");
			paras.put("mmtfs", "300-250,300-150,400-200");
			paras.put("vmtfs", "300-250,300-150,400-200");
			paras.put("psize", "6");
		}
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		Collects temp = new Collects();
		temp.parseJSON(json);
		return temp;
	}

	public interface GetDaysCallBack {
		public void getDays(Collects collects, boolean reload);

		public void noData(boolean reload);
	}
}
