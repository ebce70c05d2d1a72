/*
 * Loads one page of the coin ranking in the background, optionally behind a waiting dialog, and
 * hands it to a callback. onPreExecute shows the dialog only for load-more requests.
 * doInBackground builds the request from the shared user id, token and app constants.
 * onPostExecute closes the dialog, clears the app-wide dialog flag and passes the result on
 * together with loadMore.
 */
package com.solralix.x63.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.CoinRankEntity;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONObject;

public class CoinRankAsyncTask extends AsyncTask<Void, Void, CoinRankEntity>{
	
	public static final String DEFAULT_SIZE = "30";
	private CoinRankCallback callback;
	private Dialog waiting;
	private Context mContext;
	private boolean loadMore;
	private String start;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The context is cast to Activity, so it must be one. No dialog appears for a
		// non-load-more request or while SolraLixDragonApp.isDialogShow is set.
		if (mContext != null && !((Activity)mContext).isFinishing() && loadMore && !SolraLixDragonApp.isDialogShow) {
			waiting = DialogMag.buildDialog2(mContext, mContext.getString(R.string.prompt), mContext.getString(R.string.waiting));
			waiting.show();
			// The dismiss listener clears the shared flag on any dismissal, including one not made
			// by onPostExecute.
			waiting.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SolraLixDragonApp.isDialogShow = false;
				}
			});
		}	
	}
	
	@Override
	protected void onPostExecute(CoinRankEntity result) {
		super.onPostExecute(result);
		if (mContext != null && !((Activity)mContext).isFinishing() && waiting != null && waiting.isShowing()) {
			waiting.dismiss();
			SolraLixDragonApp.isDialogShow = false;
		}
		if (callback != null) {
			callback.postCoinRank(result, loadMore);
		}
	}
	
	public static interface CoinRankCallback {
		public void postCoinRank(CoinRankEntity result, boolean loadMore); 
	}
	
	public CoinRankAsyncTask(String start, CoinRankCallback callback, boolean loadMore, Context context){
		this.start = start;
		this.callback = callback;
		this.loadMore = loadMore;
		mContext = context;
	}
	
	private CoinRankEntity getCoinRankTop(){
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.GETRICHERSLIST;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("sid", Constants.SID);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		paras.put("pmtfs", "300-250");
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		// The entity is created before the reply is checked, so the callback always gets a
		// non-null object. When no reply arrives it is returned unfilled, and a reply without an
		// attachment passes null to fillThis.
		CoinRankEntity result = new CoinRankEntity();
		if (json != null) {
			JSONObject jsonContent = json.optJSONObject("attachment");
			result.fillThis(jsonContent);
		}
		return result;
	}

	@Override
	protected CoinRankEntity doInBackground(Void... params) {
		return getCoinRankTop();
	}

}
