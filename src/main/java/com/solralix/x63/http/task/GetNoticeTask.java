/*
 * Takes its cursor as the first argument passed to the task, not as a constructor field, and sends
 * it as id with a fixed size and pmtfs. The notices in attachment.notices are parsed into Notice
 * objects, and the callback gets them along with the type the task was made with.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.Notice;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's notices after the notice id given to executeA ("0" for the newest page). type
 * is handed back unchanged: 0 for a first page, 1 for a further page. Never hands on null.
 */
public class GetNoticeTask extends AsyncTask<String, Void, List<Notice>> {

	/**
	 * Twenty notices per page, sent as text.
	 */
	public static final String DEFAULT_SIZE = "20";
	private GetNoticesCallback callback;
	private int type;

	public GetNoticeTask(GetNoticesCallback callback, int type) {
		this.callback = callback;
		this.type = type;
	}

	@Override
	protected List<Notice> doInBackground(String... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// A first argument must be given: starting the task with no argument throws
		// ArrayIndexOutOfBoundsException in the background step.
		paras.put("id", params[0]);
		paras.put("size", DEFAULT_SIZE);
		paras.put("pmtfs", "300-150");
		List<Notice> notices = new ArrayList<Notice>();
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETNOTICES), true, false);
		// The status is not checked; a missing reply, attachment or notices array each end as an
		// empty list.
		if (json != null) {
			json = json.optJSONObject("attachment");
			JSONArray array = json == null ? null : json.optJSONArray("notices");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					Notice notice = new Notice();
					notice.fillThis(array.optJSONObject(i));
					notices.add(notice);
				}
			}
		}
		return notices;
	}

	@Override
	protected void onPostExecute(List<Notice> result) {
		super.onPostExecute(result);
		if (callback != null) {
			// type comes back unchanged so that one callback can decide whether to replace the
			// list (0) or add to it (1).
			callback.postNotices(result, type);
		}
	}

	public interface GetNoticesCallback {
		public void postNotices(List<Notice> notices, int re_type);
	}
}
