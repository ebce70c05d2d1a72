/*
 * Creates a group or edits an existing one in the background, and reports the outcome through a
 * callback and a toast. The choice of request depends on ftid: the constructor without it keeps
 * the default "-1" and creates, while the other constructor modifies the given group. Both
 * requests send the same parameters apart from ftid, and return the reply status, or null when no
 * reply arrives.
 */
package com.solralix.x63.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.DialogAsyncTask;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class CreateGroupTask extends DialogAsyncTask<Void, Void, Integer>{

	private CreateGroupCallback callback;
	private String name;	//名字
	/**
	 * No constructor sets this, so every request sends this fixed default card text.
	 */
	private String card = "空数据";
	private String ftid = "-1";
	private String descrp;	//简介
	private String back;	//封面信息
	private String head;	//头像信息

	public CreateGroupTask(String name, String descrp, String back, String head, 
			CreateGroupCallback callback, Activity activity){
		super(activity);
		this.name = name;
		this.head = head;
		this.descrp = descrp;
		this.back = back;
		this.callback = callback;
	}
	
	
	public CreateGroupTask(String name, String descrp, String back, 
			String head, String ftid, CreateGroupCallback callback, Activity activity){
		super(activity);
		this.name = name;
		this.descrp = descrp;
		this.back = back;
		this.head = head;
		this.ftid = ftid;
		this.callback = callback;
	}


	@Override
	protected Integer doInBackground(Void... params) {
		// "-1" marks a new group; any other ftid, even an empty one, is treated as an existing
		// group to edit.
		if (ftid.equals("-1")) {
			return createGroupRequest();
		}else {
			return modifyGroupRequest();
		}
	}
	
	private Integer modifyGroupRequest(){
		String url = Constants.MODIFY_GROUP; 
		HashMap<String, String>paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// Name, card and description pass through ParseMsgUtil.convertToString, the same
		// conversion ChatTask applies to type 0 text.
		paras.put("name", ParseMsgUtil.convertToString(name));
		paras.put("card", ParseMsgUtil.convertToString(card));
		paras.put("descrp", ParseMsgUtil.convertToString(descrp));
		// Cover and head are sent only when non-empty, so an edit without new images leaves those
		// fields out of the request.
		if (back != null && !back.equals("")) {
			paras.put("back", back);
		}
		if (head != null && !"".equals(head)) {
			paras.put("head", head);
		}
		paras.put("ftid", ftid);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		// null signals that no reply came back; otherwise this is the status, or 0 when the key is
		// missing.
		return json == null ? null : json.optInt("status");
	}
	
	private Integer createGroupRequest(){
		String url = Constants.CREATE_GROUP;
		HashMap<String, String>paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("name", ParseMsgUtil.convertToString(name));
		paras.put("card", ParseMsgUtil.convertToString(card));
		paras.put("descrp", ParseMsgUtil.convertToString(descrp));
		if (back != null && !back.equals("")) {
			paras.put("back", back);
		}
		if (head != null && !"".equals(head)) {
			paras.put("head", head);
		}
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		return json == null ? null : json.optInt("status");
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// A null status skips both the callback and the toast; any status other than 200,
		// including 0, counts as failure.
		if (result != null) {
			if (result == 200) {
				callback.postCreateGroup(true);
				Toast.makeText(SolraLixDragonApp.app, R.string.success, Toast.LENGTH_LONG).show();
			}else {
				callback.postCreateGroup(false);
				Toast.makeText(SolraLixDragonApp.app, R.string.failed, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public interface CreateGroupCallback {
		public void postCreateGroup(Boolean isSucc);
	}

}
