/*
 * Searches users by nick through Constants.GETGIFTUSERLIST and wraps each match in an OptionalUser
 * for a SearchFriendsCallback. doInBackground goes through getList, which calls getFollows for the
 * raw page and converts it. onPostExecute shows a toast for an empty page before passing the list
 * on.
 */
package com.solralix.x63.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.data.OptionalUser;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.DialogAsyncTask;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFriendTask extends
		DialogAsyncTask<Void, Void, List<OptionalUser>> {

	public static final String DEFAULT_SIZE = "20";

	public SearchFriendTask(Activity activity, String content, String start,
			SearchFriendsCallback callback) {
		super(activity);
		this.searchContent = content;
		this.start = start;
		this.callback = callback;
	}


	/**
	 * These initializers run before the constructor body, so the constructor's content and start
	 * values replace them.
	 */
	private String searchContent = "";
	private String start = "0";
	private SearchFriendsCallback callback;

	@Override
	protected List<OptionalUser> doInBackground(Void... params) {

		return getList();
	}

	private List<UserInfo> getFollows() {
		HashMap<String, String> paras = new HashMap<String, String>();
		// Returns null when there is no response, or when the users array is missing or empty;
		// otherwise it returns a new list with one UserInfo per entry.
		List<UserInfo> list = null;
		String url = Constants.GETGIFTUSERLIST;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("start", start);
		paras.put("size", DEFAULT_SIZE);
		paras.put("nick", searchContent);

		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,url), true,false);
		List<UserInfo> users = null;
		if (json != null) {
			JSONObject jsonObecjt = json.optJSONObject("attachment");
			if (null != jsonObecjt) {
				JSONArray usersJson = jsonObecjt.optJSONArray("users");
				if (usersJson != null && usersJson.length() > 0) {
					users = new ArrayList<UserInfo>();
					for (int i = 0; i < usersJson.length(); i++) {
						UserInfo user = new UserInfo();
						user.fillThis(usersJson.optJSONObject(i));
						users.add(user);
					}
				}
			}
			list = users;
		}
		return list;
	}

	private List<OptionalUser> getList() {
		
		List<UserInfo> fs = getFollows();
		// Always returns a non-null list, empty when getFollows gives null, so onPostExecute can
		// call size without a null check.
		List<OptionalUser> list=new ArrayList<OptionalUser>();
		if (fs != null && fs.size() > 0 ) {
			for (int i = 0; i < fs.size(); i++) {
				OptionalUser oUser = new OptionalUser();
				oUser.setUser(fs.get(i));
				list.add(oUser);
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<OptionalUser> result) {
		super.onPostExecute(result);
		// An empty page picks its toast from two tests: whether the search text is empty and
		// whether start is "0". For example, search "abc" at start "20" shows no_friends_more_xxx
		// with $var replaced by "abc".
		if (result.size() == 0) {
			if (searchContent.equals("") && start.equals("0")) {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_friends),
						Toast.LENGTH_SHORT).show();
			} else if (!searchContent.equals("") && start.equals("0")) {
				String str = SolraLixDragonApp.app.getString(R.string.no_friends_xxx).replace("$var", searchContent);
				Toast.makeText(SolraLixDragonApp.app,
						str,
						Toast.LENGTH_SHORT).show();
			} else if (searchContent.equals("") && !start.equals("0")) {
				Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_friends_more),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SolraLixDragonApp.app,
						SolraLixDragonApp.app.getString(R.string.no_friends_more_xxx).replace("$var", searchContent),
						Toast.LENGTH_SHORT).show();
			}
		}
		// The callback still receives an empty list, after the toast.
		if (callback != null) {
			callback.onPostFriends(result);
		}
	}

	public interface SearchFriendsCallback {
		public void onPostFriends(List<OptionalUser> callback);
	}
}
