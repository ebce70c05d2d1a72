/*
 * Builds a query from the global session uid and token plus the paging cursor, asks the server for
 * the download list, and turns each entry of attachment.medias into a DownloadMedia for the
 * listener. A missing reply, a missing attachment or a missing medias array each end as an empty
 * list, so the listener can tell a failure from an empty page only by the list's size.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.DownloadMedia;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one page of the media the user bought for download, from start. Never hands on null.
 */
public class DownloadListTask extends AsyncTask<Void, Void, List<DownloadMedia>> {

	/**
	 * Page size, sent as text with every request; it is fixed, so callers page by moving start.
	 */
	public static final String DEFAULT_SIZE = "20";
	private String start;
	private DownloadListListener listener;

	public DownloadListTask(String start, DownloadListListener listener) {
		this.start = start;
		this.listener = listener;
	}

	@Override
	protected List<DownloadMedia> doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// start is put into the map as given, with no check or default.
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		paras.put("mtfs", "200-102,300-0,400-300,300-250");
		List<DownloadMedia> medias = new ArrayList<DownloadMedia>();
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETDOWNLOADLIST), true, false);
		// The reply's status is not checked: any reply that has attachment.medias is read.
		if (json != null) {
			json = json.optJSONObject("attachment");
			JSONArray array = json == null ? null : json.optJSONArray("medias");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					DownloadMedia media = new DownloadMedia();
					// optJSONObject gives null for an entry that is not an object, and that null
					// is handed to fillThis as is.
					media.fillThis(array.optJSONObject(i));
					medias.add(media);
				}
			}
		}
		return medias;
	}

	@Override
	protected void onPostExecute(List<DownloadMedia> result) {
		super.onPostExecute(result);
		if (listener != null) {
			// result is never null here because doInBackground always returns the list it created.
			listener.onpostDownloadList(result);
		}
	}

	public interface DownloadListListener {
		public void onpostDownloadList(List<DownloadMedia> medias);
	}
}
