/*
 * Publishes a post in the background and reports success or failure by toast and through
 * PublishCallback. publish returns a two-element array of post id (or -1) and awarded score.
 * onPostExecute uses it to choose the toast, credit the score to the current user and call the
 * callback.
 */
package com.solralix.x63.http.task;

import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class PublishFtangTask extends AsyncTask<Void, Void, Integer[]> {

	PublishCallback callback;
	private String mids;
	private String sid;
	private String title;
	private String mymids;
	private int ftagid;

	public PublishFtangTask(String sid, String title, String mids, String mymids,
			int ftagid, PublishCallback callback) {
		super();
		this.mids = mids;
		this.sid = sid;
		this.title = title;
		this.mymids = mymids;
		this.ftagid = ftagid;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Integer[] s) {
		super.onPostExecute(s);
		// s[0] holds the new post id on success, and -1 when there was no response or a non-200
		// status.
		if (s[0] != -1) {
			Toast.makeText(SolraLixDragonApp.app, R.string.publishok,
					Toast.LENGTH_LONG).show();
			// A positive score is added to the in-memory user score and shown in the publishscore
			// text with $var replaced; for example, 5 raises a score of 100 to 105.
			if (s[1]>0) {
				SolraLixDragonApp.user.setScore(SolraLixDragonApp.user.getScore()+s[1]);
				String str=SolraLixDragonApp.app.getString(R.string.publishscore).replace("$var", String.valueOf(s[1]));
				Toast.makeText(SolraLixDragonApp.app, str,
						Toast.LENGTH_LONG).show();
			}
			callback.onPostPublish(true);
		} else {
			Toast.makeText(SolraLixDragonApp.app, R.string.publisherr,
					Toast.LENGTH_LONG).show();
			callback.onPostPublish(false);
		}
	}

	@Override
	protected Integer[] doInBackground(Void... strings) {
		return publish(sid,title,mids);
	}
	
	private Integer[] publish(String sid,String title,String mid){
		HashMap<String, String> paras=new HashMap<String, String>();
		String url=Constants.PUBLISH;
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", String.valueOf(sid));
		paras.put("mids", String.valueOf(mids));
		paras.put("mymids", String.valueOf(mymids));
		// ftagid is sent only when it is non-zero, so 0 means the request carries no tag
		// parameter.
		if(ftagid!=0){
			paras.put("ftagid", String.valueOf(ftagid));
		}
		// Identity and id parameters go in the query string, while title is sent alone as the POST
		// body, after the map is cleared and reused.
		url=url+"?"+ServerStub.buildParams(paras);
		paras.clear();
		paras.put("title", title);
		JSONObject json=ServerStub.postJSON(url, ServerStub.buildParams(paras));
		int status=-1;
		int score=0;
		if(json!=null){
			status=json.optInt("status");
			// On 200 the status variable is reused to hold the new post id. Any other status
			// becomes -1, and no response leaves it at -1 with score 0.
			if(status==200){
				json=json.optJSONObject("attachment");
				status=json.optInt("id");
				score=json.optInt("score");
			}else{
				status=-1;
			}
		}
		return new Integer[]{status,score};
	}

	public interface PublishCallback {
		public void onPostPublish(boolean issucc);
	}
}
