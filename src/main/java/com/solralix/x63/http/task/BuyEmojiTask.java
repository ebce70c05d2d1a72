package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.StorePrice;
import com.solralix.x63.entity.Xpurchase;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Buys a sticker pack with coins. The xptype sent is that of the store price kept under storeKey
 * (200 for sticker packs); the callback gets every answer, with the reply status.
 */
public class BuyEmojiTask extends BasePayTask<Void, Void, Xpurchase> {

	private int storeKey;
	private String payUrl;
	private String aid;
	private PayResult payResult;

	public BuyEmojiTask(int storeKey, String payUrl, String aid, PayResult payResult) {
		this.storeKey = storeKey;
		this.payUrl = payUrl;
		this.aid = aid;
		this.payResult = payResult;
	}

	@Override
	protected Xpurchase doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		// the caller buys only when the store price of storeKey is known
		StorePrice sp = SolraLixDragonApp.storePriceMap.get(storeKey);
		paras.put("xptype", String.valueOf(sp.getType()));
		paras.put("aid", aid);
		// Resent with this task, the same key marks the request as the same purchase, not a second
		// one.
		paras.put("rkey", getKey());

		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, payUrl), true, false);
		if (json != null) {
			// status stays 0 when no reply came, so the callback then gets 0 and a null purchase.
			status = json.optInt("status");
			json = json.optJSONObject("attachment");
			// A purchase is handed on whenever there is an attachment, whatever the status; the
			// status tells success.
			if (json != null) {
				Xpurchase xpurchase = new Xpurchase();
				xpurchase.fillThis(json.optJSONObject("xpurchase"));
				return xpurchase;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Xpurchase result) {
		super.onPostExecute(result);
		// The user is reloaded only on 200; the callback below runs on every outcome, no reply
		// included.
		if (status == 200) {
			updateUserInfo();
		}
		if (payResult != null) {
			payResult.onPostPayResult(result, status);
		}
	}
}
