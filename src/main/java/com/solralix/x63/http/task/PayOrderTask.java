/*
 * Places one of four purchase requests in the background and reacts to the server's status on the
 * main thread. doInBackground picks the request from which fields are set. Each request stores the
 * response status in the inherited status field, and onPostExecute reads that field to notify the
 * PayResult and refresh the user, or to show an error toast. Every request also sends rkey from
 * getKey and replaces payUrl with the built URL.
 */
package com.solralix.x63.http.task;

import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.FlowerXpurchase;
import com.solralix.x63.entity.Xpurchase;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class PayOrderTask extends BasePayTask<Void, Void, Xpurchase> {
	
	
	private String spid;
	private String payUrl;
	private int xpType;
	private String fid;
	private String mid;
	private int buyType;


	private PayResult payResult;
	
	
	/**
	 * Used for group or media purchases. buyType stays 0 here, so when neither fid nor mid with
	 * spid is set, doInBackground picks the VIP request.
	 */
	public PayOrderTask(int xpType,String payUrl,String fid,String mid,String spid,PayResult payResult) {
		this.xpType = xpType;
		this.payUrl = payUrl;
		this.fid = fid;
		this.mid = mid;
		this.spid = spid;
		this.payResult = payResult;
	}
	
	/**
	 * Leaves fid and mid null, so doInBackground goes to buyFlower when buyType is 1000 and to
	 * buyVip otherwise.
	 */
	public PayOrderTask(int xpType,String payUrl,String spid,PayResult payResult,int buyType) {
		this.xpType = xpType;
		this.payUrl = payUrl;
		this.spid = spid;
		this.payResult = payResult;
		this.buyType=buyType;
	}


	@Override
	protected Xpurchase doInBackground(Void... params) {
		// A non-blank fid takes priority over everything else, and one of only spaces counts as
		// absent. After that, mid and spid together select the media request.
		if (fid==null||fid.trim().equals("")){
			if (mid != null && spid != null) {
				return downloadMedia();
			} else {
				if (buyType==1000) {
					return buyFlower();
				}else {
					return buyVip();
				}
			}
		} else {
			return extGroup();
		}
	}
	
	private Xpurchase buyFlower() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid",
				Constants.PID);
		paras.put("xptype", String.valueOf(xpType));
		paras.put("spid", spid);
		paras.put("rkey", getKey());
		
		payUrl = ServerStub.buildURL(paras, payUrl);

		JSONObject json = ServerStub.JSONRequest(payUrl,
				true, false);

		if (json != null) {
			status = json.optInt("status");
			json = json.optJSONObject("attachment");
			if (json != null) {
				// Flower purchases fill a FlowerXpurchase straight from the attachment, while the
				// other three requests read a nested xpurchase object from it.
				FlowerXpurchase xpurchase=new FlowerXpurchase();
				xpurchase.fillThis(json);
				return xpurchase;
			}
		}
		return null;
	}

	private Xpurchase extGroup() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid",
				Constants.PID);
		paras.put("xptype", String.valueOf(xpType));
		paras.put("ftid", fid);
		paras.put("rkey", getKey());
		
		payUrl = ServerStub.buildURL(paras, payUrl);

		JSONObject json = ServerStub.JSONRequest(payUrl,
				true, false);

		if (json != null) {
			status = json.optInt("status");
			json = json.optJSONObject("attachment");
			if (json != null) {
				json = json.optJSONObject("xpurchase");
				Xpurchase xpurchase = new Xpurchase();
				xpurchase.fillThis(json);

				return xpurchase;
			}
		}
		return null;
	}

	private Xpurchase downloadMedia() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid",
				Constants.PID);
		paras.put("xptype", String.valueOf(xpType));
		paras.put("mid", mid);
		paras.put("spid", spid);
		paras.put("rkey", getKey());
		
		payUrl = ServerStub.buildURL(paras, payUrl);

		JSONObject json = ServerStub.JSONRequest(payUrl,
				true, false);

		if (json != null) {
			status = json.optInt("status");
			json = json.optJSONObject("attachment");
			if (json != null) {
				json = json.optJSONObject("xpurchase");
				Xpurchase xpurchase = new Xpurchase();
				xpurchase.fillThis(json);

				return xpurchase;
			}
		}
		return null;
	}

	private Xpurchase buyVip() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid",
				Constants.PID);
		paras.put("xptype", String.valueOf(xpType));
		paras.put("rkey", getKey());
		payUrl = ServerStub.buildURL(paras, payUrl);

		JSONObject json = ServerStub.JSONRequest(payUrl,
				true, false);

		if (json != null) {
			status = json.optInt("status");
			json = json.optJSONObject("attachment");
			if (json != null) {
				json = json.optJSONObject("xpurchase");
				Xpurchase xpurchase = new Xpurchase();
				xpurchase.fillThis(json);

				return xpurchase;
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Xpurchase result) {
		super.onPostExecute(result);
		// On 200, payResult is notified only when a purchase was parsed, but updateUserInfo runs
		// either way. On 403 a toast reports insufficient balance, and any other value shows a
		// transaction-failed toast.
		switch (status) {
		case 200:
			if (payResult != null && result != null) {
				payResult.onPostPayResult(result, status);
			}
			updateUserInfo();
			break;
		case 403:
			Toast.makeText(SolraLixDragonApp.app, "余额不足!", Toast.LENGTH_SHORT).show();
			break;

		default:
			Toast.makeText(SolraLixDragonApp.app, "交易失败,数据错误!", Toast.LENGTH_SHORT).show();
			break;
		}

	}
}
