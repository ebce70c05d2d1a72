/*
 * Sends the given ids to the message-read endpoint on a background thread, with the current user's
 * uid and token, and passes the server's status to an optional callback when done.
 */
package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class MsgReadTask extends AsyncTask<Void, Void, Integer> {
	
	String ids;
	MsgReadCallback callback;
	
	public MsgReadTask(String ids){
		this.ids=ids;
	}
	
	public MsgReadTask(String ids,MsgReadCallback callback){
		this.ids=ids;
		this.callback=callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return sendReadRequest();
	}

	/**
	 * Returns the response's status field, or 0 when the request gave no JSON; optInt also yields
	 * 0 when status is absent.
	 */
	private Integer sendReadRequest(){
		String url = Constants.MSGREAD;
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("ids", ids);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
		Integer rslt=0;
		if (json!=null) {
			rslt=json.optInt("status");
		}
		return rslt;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The one-argument constructor leaves callback null, so such tasks send the request and
		// report nothing.
		if (callback!=null) {
			callback.onPostMsgReadStatus(ids,result);
		}
	}
	
	public interface MsgReadCallback{
		public void onPostMsgReadStatus(String ids,int status);
	}
}
