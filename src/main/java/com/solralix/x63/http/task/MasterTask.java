/*
 * Groups two independent request tasks as static nested classes. GetMasterTask pages through a
 * user list with a fixed size and collects each entry of attachment.users into a UserInfo list.
 * AddFeedbackTask posts a titled feedback message with optional extra fields, then either notifies
 * its FeedbackOver or shows a network error toast.
 */
package com.solralix.x63.http.task;

import android.content.Context;
import android.widget.Toast;

import com.solralix.x63.FeedbackActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder for the hall-master (堂主) requests: the list of the star app's masters, and sending an
 * application as feedback.
 */
public class MasterTask {

	/**
	 * Loads the masters of the current star app from start; never hands on null.
	 */
	public static class GetMasterTask extends AsyncTask<Void, Void, ArrayList<UserInfo>> {
		private Context context;
		private int start;
		private GetMasterListener listener;

		public GetMasterTask(Context context, int start, GetMasterListener listener) {
			this.context = context;
			this.start = start;
			this.listener = listener;
		}

		@Override
		protected ArrayList<UserInfo> doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("start", String.valueOf(start));
			// The page size is fixed here. start is converted to a string because every parameter
			// goes into a String map.
			paras.put("size", "20");
			ArrayList<UserInfo> users = new ArrayList<UserInfo>();
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETMASTERS), true, false);
			if (json != null) {
				json = json.optJSONObject("attachment");
				// A missing reply, attachment or users array each leaves the list empty. The
				// listener therefore always receives a list, and an empty one cannot be told apart
				// from a failure.
				JSONArray array = json == null ? null : json.optJSONArray("users");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						UserInfo user = new UserInfo();
						user.fillThis(array.optJSONObject(i));
						users.add(user);
					}
				}
			}
			return users;
		}

		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.onGetMaster(result);
			}
		}
	}

	/**
	 * Sends feedback titled title; execute(content, contact, mids, extra), where only the content
	 * is needed. The listener runs when the server took it.
	 */
	public static class AddFeedbackTask extends AsyncTask<String, Void, Integer> {
		private Context context;
		private FeedbackActivity.FeedbackOver feedbackOver;
		private String title;

		public AddFeedbackTask(Context context, FeedbackActivity.FeedbackOver feedbackOver, String title) {
			this.context = context;
			this.feedbackOver = feedbackOver;
			this.title = title;
		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("title", title);
			// params[0] is read without a length check, so execute must get at least the content.
			// Later arguments are sent only when passed; for example, execute(text, contact) sends
			// content and contact but no mids or extra.
			paras.put("content", params[0]);
			if (params.length > 1) {
				paras.put("contact", params[1]);
			}
			if (params.length > 2) {
				paras.put("mids", params[2]);
			}
			if (params.length > 3) {
				paras.put("extra", params[3]);
			}
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.FEEDBACK), true, false);
			if (json == null) {
				// -1 marks a missing reply so that it cannot match 200, and onPostExecute then
				// shows the error toast.
				return -1;
			}
			return json.optInt("status");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// doInBackground returns either -1 or optInt's value and never null, so unboxing
			// result for this comparison does not fail.
			if (result == 200) {
				if (feedbackOver != null) {
					feedbackOver.onfeedback();
				}
			} else {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public interface GetMasterListener {
		public void onGetMaster(ArrayList<UserInfo> master);
	}
}
