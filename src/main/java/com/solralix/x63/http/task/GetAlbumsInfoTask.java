package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.data.AlbumsData;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reads the photo album of the user guid: its length and version (the album pictures are
 * addressed by version and index). The result is null when no answer came.
 */
public class GetAlbumsInfoTask extends AsyncTask<Void, Void, AlbumsData> {

	private String guid;
	private GetAlbumsInfoResult result;

	public GetAlbumsInfoTask(String guid, GetAlbumsInfoResult result) {
		this.guid = guid;
		this.result = result;
	}

	/** The album part of a reply, or null. */
	static AlbumsData readAlbums(JSONObject json) {
		if (json != null && json.optInt("status") == 200) {
			json = json.optJSONObject("attachment");
			if (json != null) {
				AlbumsData data = new AlbumsData();
				data.fillThis(json);
				return data;
			}
		}
		return null;
	}

	@Override
	protected AlbumsData doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("guid", guid);
		return readAlbums(ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETALBUMSINFO), true, false));
	}

	@Override
	protected void onPostExecute(AlbumsData data) {
		super.onPostExecute(data);
		// A failed read calls nothing and, unlike DeleteImageTask, shows no toast.
		if (result != null && data != null) {
			result.onAlbumsInfoResult(data);
		}
	}

	public interface GetAlbumsInfoResult {
		public void onAlbumsInfoResult(AlbumsData albumsInfo);
	}
}
