/*
 * Sends a report for the given id, type and reason in the background and shows the server's
 * verdict as a short toast on the given context's application context.
 */
package com.solralix.x63.http.task;

import android.content.Context;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportTask extends AsyncTask<Void, Void, String> {

	private String id;
	private int type;
	private Context mContext;
	private int reportType;

	/**
	 * cid is stored as id and sent as the id parameter; rType is sent as rid.
	 */
	public ReportTask(String cid, int type, Context context, int rType) {
		this.id = cid;
		this.type = type;
		this.mContext = context;
		this.reportType=rType;
	}

	@Override
	protected String doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.REPORT;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("id", id);
		paras.put("type", String.valueOf(type));
		paras.put("rid", String.valueOf(reportType));
		JSONObject jsonObejct = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), false);
		// Status 200 maps to the success string, 201 to report_tip, and anything else, including
		// no response, to the failed string. The text is resolved here, so onPostExecute only has
		// to show it.
		return ((jsonObejct != null && jsonObejct.optInt("status") == 200) ? SolraLixDragonApp.app
				.getString(R.string.success)
				: ((jsonObejct != null && jsonObejct.optInt("status") == 201) ? SolraLixDragonApp.app
						.getString(R.string.report_tip) : SolraLixDragonApp.app
						.getString(R.string.failed)));
	}

	@Override
	protected void onPostExecute(String result) {
		Toast.makeText(mContext.getApplicationContext(), result,
				Toast.LENGTH_SHORT).show();
	}
}
