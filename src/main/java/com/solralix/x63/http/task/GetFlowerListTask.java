/*
 * Fetches the flower prices with the session uid and token and parses attachment.flowers into
 * FlowerPriceItem objects. Null stands for failure: a missing reply, a status other than 200 or a
 * missing flowers array each return null and lead to onError. An empty array is a success that
 * gives an empty list.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.FlowerPriceItem;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the flower price list (count, price, xptype of each offer); onError when no list came.
 */
public class GetFlowerListTask extends AsyncTask<Void, Void, List<FlowerPriceItem>> {

	private FlowerListListener listener;

	public GetFlowerListTask(FlowerListListener listener) {
		this.listener = listener;
	}

	@Override
	protected List<FlowerPriceItem> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETFLOWERLIST), true, false);
		// Checked first, so a reply with any status other than 200 is never parsed.
		if (json == null || json.optInt("status") != 200) {
			return null;
		}
		json = json.optJSONObject("attachment");
		JSONArray array = json == null ? null : json.optJSONArray("flowers");
		if (array == null) {
			return null;
		}
		// Created only after the array is found, so null (failure) and an empty list (no offers)
		// keep different meanings.
		List<FlowerPriceItem> items = new ArrayList<FlowerPriceItem>();
		for (int i = 0; i < array.length(); i++) {
			FlowerPriceItem item = new FlowerPriceItem();
			item.fillThis(array.optJSONObject(i));
			items.add(item);
		}
		return items;
	}

	@Override
	protected void onPostExecute(List<FlowerPriceItem> result) {
		super.onPostExecute(result);
		if (listener == null) {
			return;
		}
		if (result != null) {
			listener.onPostFlowerList(result);
		} else {
			// Reached for every null result, whether no reply came, the status was bad or the
			// array was missing.
			listener.onError();
		}
	}

	public interface FlowerListListener {
		public void onPostFlowerList(List<FlowerPriceItem> items);

		public void onError();
	}
}
