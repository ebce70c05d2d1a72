package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Tells the server that the user opened the MiLa singing app from here (the MiLa score task);
 * hands back the reply status, 0 when none came.
 */
public class StartMiLaTask extends AsyncTask<Void, Void, Integer> {

	@Override
	protected Integer doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// The MiLa package name goes with the request as mpname.
		paras.put("mpname", Constants.MILA_PACKAGENAME);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.START_MILA), true, false);
		// optInt also gives 0 when the reply has no status, so that case looks the same as no
		// reply.
		return json == null ? 0 : json.optInt("status");
	}
}
