package com.solralix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.facebook.login.LoginResult;
import com.solralix.local.UserInfoSp;
import com.solralix.x63.FirstActivity;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.entity.AdminInfo;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.Utils;
import com.taldador.activity.AuthorizationAct;
import com.taldador.activity.QQLogedActivity;

import org.json.JSONObject;

import java.util.HashMap;

import twitter4j.TwitterFactory;

/**
 * Third-party sign-in. SNSLogin starts the sign-in of one network (snsid 0 Sina and 1 Renren
 * through the OAuth page AuthorizationAct, 2 and 5 QQ through QQLogedActivity, 8 Twitter in the
 * browser, 7 Facebook through its LoginButton and initface); the sign-in screens then run
 * BindSNSTask, which binds the network's token with the server and makes the reply's account the
 * app's user, and call setLogged on success.
 */
public class SNSView {
	/**
	 * Sign-in screens are started with this request code; FirstActivity closes on its RESULT_OK.
	 */
	public static final int REQUEST_LOGIN = 1;
	private static final String TWITTER_CALLBACK = "oauth://m.ixingji.com";

	/**
	 * The pending OAuth-page sign-in of the screen that started it, to be told the page's result.
	 */
	public static SsoHandler mSsoHandler;
	public static BindSNSTask snsTask;
	private static Activity loginActivity;
	private static int loginSnsid;

	/**
	 * The end of a bind started from the sign-in screen itself (Twitter and Facebook): success
	 * marks the network, runs LoginHelper's pending action and closes the screen with RESULT_OK.
	 */
	public static Utils.OnIntResultListener bindTaskStatus = new Utils.OnIntResultListener() {

		@Override
		public void OnIntResult(int result) {
			if (result == 0) {
				// loginSnsid and loginActivity belong to the sign-in started last; a later
				// SNSLogin or initface replaces them before this runs.
				setLogged(loginSnsid, SolraLixDragonApp.app);
				Toast.makeText(SolraLixDragonApp.app, "登录成功", Toast.LENGTH_SHORT).show();
				// The pending action is run with a null view.
				if (LoginHelper.l != null) {
					LoginHelper.l.onClick(null);
				}
				// Null once onDestory has run, so a closed screen is neither given a result nor
				// finished.
				if (loginActivity != null) {
					Intent it = new Intent();
					it.putExtra("snsid", loginSnsid);
					loginActivity.setResult(Activity.RESULT_OK, it);
					loginActivity.finish();
				}
			} else {
				Toast.makeText(SolraLixDragonApp.app, R.string.loginfail, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public static void SNSLogin(int snsid, Activity activity) {
		SNSLogin(snsid, activity, false);
	}

	/**
	 * @param runAfter true when a screen other than the sign-in screen starts it (LoginHelper.login
	 *        for one network); either way LoginHelper's pending action runs once the sign-in
	 *        succeeds (the starting screen forwards its onActivityResult to mSsoHandler)
	 */
	public static void SNSLogin(final int snsid, final Activity activity, boolean runAfter) {
		// Kept for bindTaskStatus. Any other snsid (7 included) starts nothing here; Facebook
		// binds through initface.
		loginActivity = activity;
		loginSnsid = snsid;
		switch (snsid) {
		case 0:
		case 1: {
			// Only the OAuth-page networks get a handler; the starting screen must forward its
			// onActivityResult to it.
			mSsoHandler = new SsoHandler(snsid);
			Intent intent = new Intent(activity, AuthorizationAct.class);
			intent.putExtra("snsid", snsid);
			activity.startActivityForResult(intent, REQUEST_LOGIN);
			break;
		}
		case 2:
		case 5: {
			Intent intent = new Intent(activity, QQLogedActivity.class);
			intent.putExtra("snsid", snsid);
			activity.startActivityForResult(intent, REQUEST_LOGIN);
			break;
		}
		case 8:
			// Fetching the request token is a network call, so it runs off the UI thread. The
			// browser is opened with startActivity, so no REQUEST_LOGIN result follows for
			// Twitter.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						FirstActivity.twitter = new TwitterFactory().getInstance();
						FirstActivity.twitter.setOAuthConsumer(Constants.CONSUMER_KEY, Constants.CONSUMER_SECRET);
						FirstActivity.requestToken = FirstActivity.twitter.getOAuthRequestToken(TWITTER_CALLBACK);
						final String url = FirstActivity.requestToken.getAuthenticationURL();
						// Starting the browser and showing the Toast are sent back to the UI
						// thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SolraLixDragonApp.app, R.string.loginfail, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
			break;
		}
	}

	/**
	 * Facebook signed in: binds its token (snsid 7).
	 */
	public static void initface(Activity activity, LoginResult loginResult) {
		loginActivity = activity;
		loginSnsid = 7;
		snsTask = new BindSNSTask(activity, bindTaskStatus, loginResult.getAccessToken().getToken(), 7,
				loginResult.getAccessToken().getExpires());
		// doInBackground does not read these two values.
		snsTask.execute(new String[] { null, null });
	}

	/**
	 * Marks the network as bound to the user and saves the account.
	 */
	public static void setLogged(int snsid, Context context) {
		AdminInfo user = SolraLixDragonApp.user;
		// Other ids (8 included) set no flag, but the account is still saved.
		switch (snsid) {
		case 0:
			user.setHasSina(true);
			break;
		case 1:
			user.setHasRenren(true);
			break;
		case 2:
		case 5:
			user.setHasQQ(true);
			break;
		case 7:
			user.setHasFace(true);
			break;
		}
		UserInfoSp.updateAcountInfoToDb(SolraLixDragonApp.user);
	}

	/**
	 * The id the server knows a network by (share targets, binding): the app's own snsid.
	 */
	public static int getServerSNSID(Integer snsid) {
		// The parameter is unboxed, so a null snsid throws NullPointerException.
		return snsid;
	}

	/**
	 * The sign-in screen is gone: drop what it left pending.
	 */
	public static void onDestory() {
		mSsoHandler = null;
		// Clearing this stops bindTaskStatus from finishing a screen that is already gone.
		loginActivity = null;
		// Only a task reported RUNNING is cancelled; the reference is dropped either way.
		if (snsTask != null && snsTask.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			snsTask.cancel(true);
		}
		snsTask = null;
	}

	/**
	 * A pending OAuth-page sign-in. authorizeCallBack gets the starting screen's activity results
	 * and, once the page came back signed in, runs LoginHelper's pending action (as QQ's sign-in
	 * does), whether the page was opened from the sign-in screen or from the screen itself.
	 */
	public static class SsoHandler {
		private final int snsid;

		SsoHandler(int snsid) {
			this.snsid = snsid;
		}

		public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
			if (requestCode != REQUEST_LOGIN) {
				return;
			}
			// One-shot: any REQUEST_LOGIN result clears the handler, a cancelled page included.
			mSsoHandler = null;
			// The result must name this handler's network, so a page for another network does not
			// run the pending action.
			if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("snsid", -1) == snsid
					&& LoginHelper.l != null) {
				LoginHelper.l.onClick(null);
			}
		}
	}

	/**
	 * Binds a network token with the server (Constants.BINDSNS). The reply's account becomes the
	 * app's user, as at registration; the listener gets 0 on success, -1 otherwise.
	 */
	public static class BindSNSTask extends AsyncTask<String, Void, Integer> {
		private Utils.OnIntResultListener listener;
		private String accessToken;
		private int sns;
		private long expires;
		private String tokenSecret;

		public BindSNSTask(Context context, Utils.OnIntResultListener listener, String accessToken, int sns, long expires) {
			this.listener = listener;
			this.accessToken = accessToken;
			this.sns = sns;
			this.expires = expires;
		}

		public BindSNSTask(Context context, Utils.OnIntResultListener listener, String accessToken, int sns,
				String tokenSecret) {
			// A token-secret bind always sends expires 0.
			this(context, listener, accessToken, sns, 0L);
			this.tokenSecret = tokenSecret;
		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("sns", String.valueOf(getServerSNSID(sns)));
			paras.put("accesstoken", accessToken);
			paras.put("expires", String.valueOf(expires));
			if (tokenSecret != null) {
				paras.put("tokensecret", tokenSecret);
			}
			paras.put("imsi", SolraLixDragonApp.imsi);
			paras.put("pid", Constants.PID);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.BINDSNS), false);
			// No reply, or any status but 200, gives -1 and leaves the session and user untouched.
			if (json == null || json.optInt("status") != 200) {
				return -1;
			}
			JSONObject attachment = json.optJSONObject("attachment");
			if (attachment == null) {
				return -1;
			}
			// The reply's uid and token replace the session's before the account is filled and
			// saved.
			SolraLixDragonApp.myuserid = attachment.optString("uid");
			SolraLixDragonApp.token = attachment.optString("token");
			AdminInfo.fromLoginJson(SolraLixDragonApp.user, attachment);
			SolraLixDragonApp.user.fillThis(attachment);
			// Active 1 marks it as the device's current account.
			SolraLixDragonApp.user.setActive(1);
			UserInfoSp.updateAcountInfoToDb(SolraLixDragonApp.user);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The broadcasts go out before the listener runs, so other screens update even when
			// the listener closes the sign-in screen.
			if (result == 0) {
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent("com.solralix.group.update.action"));
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent("update.main.action"));
			}
			if (listener != null) {
				listener.OnIntResult(result);
			}
		}
	}
}
