/*
 * Sends the user's uid, token and the mids list to the album endpoint, reads the reply's
 * attachment into an AddImageData, and reports it to the listener or shows a toast instead.
 */
package com.solralix.x63.http.task;

import android.widget.Toast;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.data.AddImageData;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds uploaded pictures (mids, joined with ',') to the user's album; hands on the album's new
 * length, version and the index each picture got. A failure shows a toast.
 */
public class AddMusicImageTask extends AsyncTask<Void, Void, AddImageData> {

	private String mids;
	private AddImageResult result;

	public AddMusicImageTask(String mids, AddImageResult result) {
		this.mids = mids;
		this.result = result;
	}

	@Override
	protected AddImageData doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("mids", mids);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.ADD_ALBUMIMAGE), true, false);
		// Both a status of 200 and an attachment object are needed; a 200 reply without an
		// attachment counts as a failure and yields null.
		if (json != null && json.optInt("status") == 200) {
			json = json.optJSONObject("attachment");
			if (json != null) {
				AddImageData data = new AddImageData();
				data.fillThis(json);
				return data;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(AddImageData data) {
		super.onPostExecute(data);
		// Null means failure. The listener is called only on success and is never told of a
		// failure, which only the toast reports.
		if (data != null) {
			if (result != null) {
				result.onAddImageResult(data);
			}
		} else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_SHORT).show();
		}
	}

	public interface AddImageResult {
		public void onAddImageResult(AddImageData data);
	}
}
