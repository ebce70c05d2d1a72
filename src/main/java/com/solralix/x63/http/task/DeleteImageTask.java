package com.solralix.x63.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.data.AlbumsData;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

/**
 * Deletes one picture of the user's own album: index is its place in the album and version the
 * album version it was shown from (as PictureActionUtil.delete is called). Hands on the album as
 * it is after the delete; a failure shows a toast.
 */
public class DeleteImageTask extends AsyncTask<Void, Void, AlbumsData> {

	private Activity activity;
	private int index;
	private int version;
	private GetAlbumsInfoTask.GetAlbumsInfoResult result;

	public DeleteImageTask(Activity activity, int index, int version, GetAlbumsInfoTask.GetAlbumsInfoResult result) {
		this.activity = activity;
		this.index = index;
		this.version = version;
		this.result = result;
	}

	@Override
	protected AlbumsData doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("index", String.valueOf(index));
		// The index only means something with the album version it was read from, so both are sent
		// together.
		paras.put("version", String.valueOf(version));
		// The delete reply is read like an album reply: status 200 with an attachment gives the
		// new album, anything else null.
		return GetAlbumsInfoTask.readAlbums(ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.DEL_ALBUMIMAGE), true, false));
	}

	@Override
	protected void onPostExecute(AlbumsData data) {
		super.onPostExecute(data);
		// Null stands for no reply, another status or no attachment alike; all show the same toast
		// and skip the callback.
		if (data != null) {
			if (result != null) {
				result.onAlbumsInfoResult(data);
			}
		} else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_SHORT).show();
		}
	}
}
