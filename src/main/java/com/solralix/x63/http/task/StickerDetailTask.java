/*
 * Requests one sticker pack's detail by aid with the uid and token and fills a ShowCommodityDetail
 * from the attachment via fillOne. On return it either passes the detail to the callback or shows
 * the network error toast. Nothing is delivered when the activity is null or finishing.
 */
package com.solralix.x63.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.data.ShowCommodityDetail;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the detail of the sticker pack aid: name, designer, price, free/bought state, try days,
 * cover and pictures. The callback runs only with a detail; a failure shows a toast.
 */
public class StickerDetailTask extends AsyncTask<Void, Void, ShowCommodityDetail> {

	private Activity activity;
	private String aid;
	private GetCommodityDetailCallback callback;

	public StickerDetailTask(Activity activity, String aid, GetCommodityDetailCallback callback) {
		this.activity = activity;
		this.aid = aid;
		this.callback = callback;
	}

	@Override
	protected ShowCommodityDetail doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("aid", aid);
		paras.put("cmtfs", "300-0,300-350,300-150");
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETCOMMODITYDETAIL), true, false);
		// No reply, a status other than 200, or no attachment object each end in null, which
		// onPostExecute turns into the toast.
		if (json != null && json.optInt("status") == 200) {
			json = json.optJSONObject("attachment");
			if (json != null) {
				ShowCommodityDetail detail = new ShowCommodityDetail();
				detail.fillOne(json);
				return detail;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(ShowCommodityDetail result) {
		super.onPostExecute(result);
		// Checked first so that a closing screen gets neither the callback nor the toast.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (result != null) {
			if (callback != null) {
				callback.onPostCommodityDetail(result);
			}
		} else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
		}
	}

	public interface GetCommodityDetailCallback {
		public void onPostCommodityDetail(ShowCommodityDetail commodityDetail);
	}
}
