/*
 * Sends the logged-in user's uid and token to the VIP price list endpoint and turns the reply's
 * attachment object into a VipPriceListEntity, which is handed to the listener once doInBackground
 * returns. Only a reply with status 200 that also carries an attachment object yields an entity.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.data.VipPriceListEntity;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the VIP price list and the user's coin balance; hands on null when it failed.
 */
public class GetVipPriceListTask extends AsyncTask<Void, Void, VipPriceListEntity> {

	private GetPriceListListener listener;

	public GetVipPriceListTask(GetPriceListListener listener) {
		this.listener = listener;
	}

	@Override
	protected VipPriceListEntity doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETVIPPRICELIST), true, false);
		// A missing reply and a non-200 status both fall through to the null return, so the
		// listener must be ready for null.
		if (json != null && json.optInt("status") == 200) {
			json = json.optJSONObject("attachment");
			if (json != null) {
				VipPriceListEntity entity = new VipPriceListEntity();
				entity.fillThis(json);
				return entity;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(VipPriceListEntity result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostPriceList(result);
		}
	}

	public interface GetPriceListListener {
		public void onPostPriceList(VipPriceListEntity entity);
	}
}
