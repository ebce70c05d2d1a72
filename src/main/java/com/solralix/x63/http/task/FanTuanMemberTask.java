package com.solralix.x63.http.task;

import android.content.Context;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder for the fan group (饭团) member tasks: listing members, listing fans who can be invited,
 * inviting, and removing members. Each sends the session "uid" and "token" and the group "ftid";
 * the user lists handed on are never null.
 */
public class FanTuanMemberTask {

	public static final String DEFAULT_SIZE = "30";

	/**
	 * The "users" array of an attachment as UserInfo objects, in reply order; a null attachment or
	 * no array gives an empty list, never null.
	 */
	private static ArrayList<UserInfo> readUsers(JSONObject attachment) {
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		JSONArray array = attachment == null ? null : attachment.optJSONArray("users");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				UserInfo user = new UserInfo();
				user.fillThis(array.optJSONObject(i));
				users.add(user);
			}
		}
		return users;
	}

	/** The ids of the selected users, joined with ','. */
	private static String selectedIds(ArrayList<UserInfo> all) {
		StringBuilder sb = new StringBuilder();
		// A null list or no selected user gives "", so the request then names no user.
		if (all != null) {
			for (UserInfo info : all) {
				if (info.isSelected()) {
					// The comma goes before every id but the first: selected ids 3, 7 and 9 give
					// "3,7,9".
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(info.getId());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * A new map on every call, so each task adds its own keys without touching another's.
	 */
	private static HashMap<String, String> baseParas(String ftid) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ftid", ftid);
		return paras;
	}

	/**
	 * One page of a group's members after the cursor start ("0" for the first page), sorted by
	 * join time (sort 0) or by last speech (sort 1); hands on the page and the member total.
	 */
	public static class GetFTMembersTask extends AsyncTask<Void, Void, ArrayList<UserInfo>> {
		private Context context;
		private String ftid;
		private String start;
		private onGetMemberListener listener;
		private int sort;
		/**
		 * Stays 0 when no attachment came, so a failed load reports an empty page and a total of
		 * 0.
		 */
		private int totalCount;

		public GetFTMembersTask(Context context, String ftid, String start, onGetMemberListener listener, int sort) {
			this.context = context;
			this.ftid = ftid;
			this.start = start;
			this.listener = listener;
			this.sort = sort;
		}

		@Override
		protected ArrayList<UserInfo> doInBackground(Void... params) {
			HashMap<String, String> paras = baseParas(ftid);
			paras.put("start", start);
			paras.put("size", DEFAULT_SIZE);
			// sort goes as its number: 0 by join time, 1 by last speech.
			paras.put("sort", String.valueOf(sort));
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETFTMEMBERS), true, false);
			JSONObject attachment = json == null ? null : json.optJSONObject("attachment");
			if (attachment != null) {
				// optInt gives 0 when the reply has no "total".
				totalCount = attachment.optInt("total");
			}
			return readUsers(attachment);
		}

		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.onGetMembers(result, totalCount);
			}
		}
	}

	/**
	 * One page of the user's fans that are not yet in the group, after the cursor start.
	 */
	public static class GetFansToInviteTask extends AsyncTask<Void, Void, ArrayList<UserInfo>> {
		private Context context;
		private String ftid;
		private String start;
		private onGetFansListener listener;

		public GetFansToInviteTask(Context context, String ftid, String start, onGetFansListener listener) {
			this.context = context;
			this.ftid = ftid;
			this.start = start;
			this.listener = listener;
		}

		@Override
		protected ArrayList<UserInfo> doInBackground(Void... params) {
			HashMap<String, String> paras = baseParas(ftid);
			paras.put("start", start);
			paras.put("size", DEFAULT_SIZE);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.GETFANS_TOINVITE), true, false);
			// A failed request hands on an empty list.
			return readUsers(json == null ? null : json.optJSONObject("attachment"));
		}

		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.onGetFans(result);
			}
		}
	}

	/**
	 * Invites the selected users of the list into the group. The result is the reply status, -1
	 * when no reply came and -2 when the reply had no status.
	 */
	public static class InviteToFanTask extends AsyncTask<Void, Void, Integer> {
		private Context context;
		private String ftid;
		private ArrayList<UserInfo> all;
		private onInviteListener listener;

		public InviteToFanTask(Context context, String ftid, ArrayList<UserInfo> all, onInviteListener listener) {
			this.context = context;
			this.ftid = ftid;
			this.all = all;
			this.listener = listener;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paras = baseParas(ftid);
			// The selection is read here when the request is built, not when the task was made, so
			// changes made before that are sent.
			paras.put("uids", selectedIds(all));
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.INVITE_TO_FTUAN), true, false);
			if (json == null) {
				return -1;
			}
			// Without this check optInt would give 0 for a missing status, taken for a server
			// answer.
			if (!json.has("status")) {
				return -2;
			}
			// -1 and -2 stay apart from every server status, so the listener can tell no reply and
			// no status from each.
			return json.optInt("status");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.onInvaite(result);
			}
		}
	}

	/**
	 * Removes the selected users of the list from the group (owner only).
	 */
	public static class RemoveMemberTask extends AsyncTask<Void, Void, Boolean> {
		private Context context;
		private String ftid;
		private ArrayList<UserInfo> all;
		private onRemoveMemberListener listener;

		public RemoveMemberTask(Context context, String ftid, ArrayList<UserInfo> all, onRemoveMemberListener listener) {
			this.context = context;
			this.ftid = ftid;
			this.all = all;
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = baseParas(ftid);
			paras.put("uids", selectedIds(all));
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.REMOVE_FTMEMBERS), true, false);
			// Only status 200 counts; no reply and every other status both give false.
			return json != null && json.optInt("status") == 200;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (listener != null) {
				// doInBackground returns a boolean on every path, so result is never null.
				listener.onRemoveMember(result);
			}
		}
	}

	public interface onGetMemberListener {
		public void onGetMembers(ArrayList<UserInfo> users, int totalCount);
	}

	public interface onGetFansListener {
		public void onGetFans(ArrayList<UserInfo> users);
	}

	public interface onInviteListener {
		public void onInvaite(int result);
	}

	public interface onRemoveMemberListener {
		public void onRemoveMember(boolean success);
	}
}
