/*
 * Sends uid, token, the owner guid, start and a fixed page size to the home-days endpoint and
 * fills a Day from the attachment. The reload flag is not sent to the server; it only comes back
 * to the callback so that it can tell a refresh from a further page. The callback is skipped when
 * there is no activity or the activity is finishing.
 */
package com.solralix.x63.http.task;

import android.support.v4.app.FragmentActivity;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.Day;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads one page of a user's posts grouped by day, from the offset start. Never hands on null: a
 * failed request gives an empty Day.
 */
public class GetHomeDaysTask extends AsyncTask<Void, Void, Day> {

	/**
	 * Ten days per page, sent as text; callers move start to page.
	 */
	public static final String DEFAULT_SIZE = "10";
	private FragmentActivity activity;
	private String guid;
	private String start;
	private boolean reload;
	private GetDaysCallBack callBack;

	public GetHomeDaysTask(FragmentActivity activity, String guid, String start, boolean reload, GetDaysCallBack callBack) {
		this.activity = activity;
		this.guid = guid;
		this.start = start;
		this.reload = reload;
		this.callBack = callBack;
	}

	@Override
	protected Day doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("guid", guid);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		// A fixed pmtfs value sent unchanged on every request; GetNoticeTask sends the same value.
		paras.put("pmtfs", "300-150");
		Day day = new Day();
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETHOMEDAYS), true, false);
		if (json != null) {
			// The status is not checked; a reply without an attachment passes null to fillThis and
			// the Day stays unfilled.
			day.fillThis(json.optJSONObject("attachment"));
		}
		return day;
	}

	@Override
	protected void onPostExecute(Day result) {
		super.onPostExecute(result);
		// A null activity blocks the callback here, unlike in FansTopTask, so this task needs a
		// live activity to report anything.
		if (callBack != null && activity != null && !activity.isFinishing()) {
			callBack.getDays(result, reload);
		}
	}

	public interface GetDaysCallBack {
		public void getDays(Day day, boolean reload);
	}
}
