/*
 * Sends the uid, token and category id to an endpoint supplied by the caller and builds one
 * SingModel per entry of attachment.sings, handing the list to the listener. The status field is
 * never checked, so any reply carrying a sings array is used.
 */
package com.solralix.x63.http.task;

import com.solralix.snake.entity.SingModel;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the MiLa singer ranking of category cid from url (Constants.MILA_SINGER_RANK). Never hands
 * on null.
 */
public class MiLaSongsRankTask extends AsyncTask<Void, Void, ArrayList<SingModel>> {

	private String cid;
	private String url;
	private SongsResultListener listener;

	public MiLaSongsRankTask(String cid, String url, SongsResultListener listener) {
		this.cid = cid;
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected ArrayList<SingModel> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("cid", cid);
		ArrayList<SingModel> sings = new ArrayList<SingModel>();
		// The endpoint comes from the constructor rather than a fixed constant. The same task can
		// therefore serve any ranking URL that takes these parameters and replies in this shape.
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		if (json != null) {
			json = json.optJSONObject("attachment");
			// A missing reply, attachment or array each leaves the list empty instead of null.
			JSONArray array = json == null ? null : json.optJSONArray("sings");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					SingModel sing = new SingModel();
					sing.fillThis(array.optJSONObject(i));
					sings.add(sing);
				}
			}
		}
		return sings;
	}

	@Override
	protected void onPostExecute(ArrayList<SingModel> result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostSingerResultListener(result);
		}
	}

	public interface SongsResultListener {
		public void onPostSingerResultListener(ArrayList<SingModel> sings);
	}
}
