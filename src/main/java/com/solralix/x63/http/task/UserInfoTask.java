package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Type 0 reads a profile: executeA(guid), a null guid meaning the user's own. Type 1 changes one
 * field of the own profile: executeA(field, value, modifyType), e.g. ("nick", text, "0"),
 * ("sign", text, "1") or (image field, mids, "-1"); the reply is the changed profile.
 * mainApp builds the URL for the main (hub) app, with its own app id.
 */
public class UserInfoTask extends AsyncTask<String, Void, ShowUserInfo> {

	private int type;
	private UserCallBack callBack;
	private boolean mainApp;

	public UserInfoTask(int type, UserCallBack callBack, boolean mainApp) {
		this.type = type;
		this.callBack = callBack;
		this.mainApp = mainApp;
	}

	@Override
	protected ShowUserInfo doInBackground(String... params) {
		// Type 1 reads params[0] to params[2]; fewer than three arguments throws
		// ArrayIndexOutOfBoundsException.
		if (type == 1) {
			return modify(params[0], params[1], params[2]);
		}
		// Any type other than 1 reads a profile. No arguments or a null guid reads the user's own.
		String guid = params != null && params.length > 0 ? params[0] : null;
		return getUserInfo(guid == null ? SolraLixDragonApp.myuserid : guid);
	}

	private ShowUserInfo getUserInfo(String guid) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("hmtfs", "300-200,300-150,300-150");
		paras.put("guid", guid);
		JSONObject json = ServerStub.JSONRequest(buildUrl(paras, Constants.USERINFO), true, false);
		if (json != null && json.optInt("status") == 200) {
			json = json.optJSONObject("attachment");
			if (json != null) {
				ShowUserInfo user = new ShowUserInfo();
				user.fillThis(json);
				// the profile reply holds no id
				user.setId(guid);
				// OpType 0 marks a read and 1 a change, so one callback can tell the replies
				// apart.
				user.setOpType(0);
				return user;
			}
		}
		return null;
	}

	private ShowUserInfo modify(String field, String value, String modifyType) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("hmtfs", "300-200,300-150,300-150");
		paras.put(field, value);
		paras.put("type", modifyType);
		JSONObject json = ServerStub.JSONRequest(buildUrl(paras, Constants.MODIFY_USERINFO), true, false);
		// Only a missing reply gives null. A non-200 reply still gives a user with modifySuccess
		// false, so the callback has to check it.
		if (json == null) {
			return null;
		}
		ShowUserInfo user = new ShowUserInfo();
		JSONObject attachment = json.optJSONObject("attachment");
		if (attachment != null) {
			user.fillThis(attachment);
		}
		// The id is set after filling, so it is always the user's own id.
		user.setId(SolraLixDragonApp.myuserid);
		user.setOpType(1);
		user.setModifySuccess(json.optInt("status") == 200);
		// modifyType must be an integer string such as "0", "1" or "-1"; anything else throws
		// NumberFormatException here.
		user.setModifyType(Integer.parseInt(modifyType));
		return user;
	}

	private String buildUrl(HashMap<String, String> paras, String url) {
		// Both the read and the change follow mainApp.
		if (mainApp) {
			return ServerStub.buildSpecialURL(paras, url);
		}
		return ServerStub.buildURL(paras, url);
	}

	@Override
	protected void onPostExecute(ShowUserInfo result) {
		super.onPostExecute(result);
		if (callBack != null) {
			// The callback also runs with null when the request failed.
			callBack.getUser(result);
		}
	}

	public interface UserCallBack {
		public void getUser(ShowUserInfo userInfo);
	}
}
