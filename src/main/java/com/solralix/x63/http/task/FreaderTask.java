/*
 * Sends uid, token, the post id spid, start, size and type to the readers endpoint and fills one
 * Freaders from the reply's attachment for the callback. All parsing is done inside
 * Freaders.fillThis.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.Freaders;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the readers of a post who gave it flowers (type as the caller's list type), from start;
 * size 0 lets the server use its page size. Never hands on null.
 */
public class FreaderTask extends AsyncTask<Void, Void, Freaders> {

	private String spid;
	private String start;
	private int size;
	private FreadersCallback callback;
	private int type;

	public FreaderTask(String spid, String start, int size, FreadersCallback callback, int type) {
		this.spid = spid;
		this.start = start;
		this.size = size;
		this.callback = callback;
		this.type = type;
	}

	@Override
	protected Freaders doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("spid", spid);
		paras.put("start", start);
		// size and type are ints turned into text; size 0 is sent as "0" and is not left out.
		paras.put("size", String.valueOf(size));
		paras.put("type", String.valueOf(type));
		// Created before the request so that a failed request still yields an object, left
		// unfilled.
		Freaders freaders = new Freaders();
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETFREADERS), true, false);
		// The status is not checked, so an error reply without an attachment passes null to
		// fillThis.
		if (json != null) {
			freaders.fillThis(json.optJSONObject("attachment"));
		}
		return freaders;
	}

	@Override
	protected void onPostExecute(Freaders result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.postFreaders(result);
		}
	}

	public interface FreadersCallback {
		public void postFreaders(Freaders freaders);
	}
}
