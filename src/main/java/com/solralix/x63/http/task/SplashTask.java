package com.solralix.x63.http.task;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holder for the custom splash requests: locking the user's own splash picture, and setting a
 * picture as it. Each reports true when the reply status is 200.
 */
public class SplashTask {

	/**
	 * Puts the login pair into the caller's map, so each call needs its own fresh map. A missing
	 * reply and a non-200 status both give false.
	 */
	private static boolean request(String url, HashMap<String, String> paras) {
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
		return json != null && json.optInt("status") == 200;
	}

	/**
	 * lock true keeps the user's own splash picture, false lets the star's splash show again.
	 */
	public static class LockSplashTask extends AsyncTask<Void, Void, Boolean> {
		private LockSplashCallBack callBack;
		private boolean lock;

		public LockSplashTask(LockSplashCallBack callBack, boolean lock) {
			this.callBack = callBack;
			this.lock = lock;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			// The server gets "1" or "0", not true or false.
			paras.put("lock", lock ? "1" : "0");
			return request(Constants.LOCK_SPLASH, paras);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (callBack != null) {
				// doInBackground never returns null, so unboxing into onResult(boolean) holds.
				callBack.onResult(result);
			}
		}
	}

	/**
	 * Sets the picture mid (url: where it is shown from) as the user's splash.
	 */
	public static class SetSplashTask extends AsyncTask<Void, Void, Boolean> {
		private setSplashCallBack callBack;
		private String mid;
		private String url;

		public SetSplashTask(setSplashCallBack callBack, String mid, String url) {
			this.callBack = callBack;
			this.mid = mid;
			this.url = url;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("mid", mid);
			paras.put("url", url);
			// mid and url go into the request exactly as the caller gave them.
			return request(Constants.SET_SPLASH, paras);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (callBack != null) {
				callBack.onResult(result);
			}
		}
	}

	public interface LockSplashCallBack {
		public void onResult(boolean result);
	}

	public interface setSplashCallBack {
		public void onResult(boolean result);
	}
}
