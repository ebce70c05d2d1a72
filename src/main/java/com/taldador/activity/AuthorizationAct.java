/*
 * Runs an OAuth web login for a social network and binds the result to the user's account.
 * onCreate resets the shared OAuth object and loads its authorize URL into a WebView, and WebViewC
 * watches for the callback URL; the first hit starts GetAccessTokenTask, which exchanges the
 * verifier for an access token and, on success, starts SNSView.BindSNSTask. That task reports to
 * bindTaskStatus, which either returns the snsid as RESULT_OK and uploads the device location, or
 * shows a failure dialog; both paths end the activity.
 */
package com.taldador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solralix.widget.SNSView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.Utils;
import com.taldador.data.OAuth;
import com.taldador.utils.ConfigUtil;

import java.util.HashMap;

public class AuthorizationAct extends Activity {

	OAuth oAuth;

	SNSView.BindSNSTask bindSNSTask;

	private int snsid;

	/**
	 * Result 0 means the bind succeeded; any other value shows the login failure dialog.
	 */
	private Utils.OnIntResultListener bindTaskStatus = new Utils.OnIntResultListener() {

		@Override
		public void OnIntResult(int result) {
			if (result == 0) {

				Intent it = new Intent();
				it.putExtra("snsid", snsid);
				setResult(Activity.RESULT_OK, it);

				SNSView.setLogged(snsid, SolraLixDragonApp.app);
				if (SolraLixDragonApp.bind) {

				}
				// The location upload runs on its own thread, so finish does not wait for it; the
				// location is sent as latitude,longitude,0.0, e.g. 31.2,121.5,0.0.
				new Thread(new Runnable() {
					public void run() {

						String uid = SolraLixDragonApp.user.getId();
						String token = SolraLixDragonApp.token;
						HashMap<String, String> paras = new HashMap<String, String>();
						String url = Constants.UPDATELOCATION;
						paras.put("uid", uid);
						paras.put("token", token);
						paras.put(
								"location",
								SolraLixDragonApp.latitude + ","
										+ SolraLixDragonApp.longitude + ","
										+ "0.0");

						ServerStub.JSONRequest(
								ServerStub.buildURL(paras, url), true, false);
					}
				}).start();
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(AuthorizationAct.this);
				builder.setTitle(getText(R.string.prompt));
				builder.setMessage(R.string.loginfail);
				// With cancel disabled the only way out is the OK button, which finishes the
				// activity.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AuthorizationAct.this.finish();

							}

						});
				try {
					builder.create().show();
				} catch (Exception e) {

				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.authorization_ui);
		// snsid is returned to the caller on success and defaults to 0 when the extra is absent.
		snsid = getIntent().getIntExtra("snsid", 0);
		oAuth = OAuth.getInstance();
		// Clears state left from an earlier login before the key and secret are set and the
		// authorize URL is built.
		oAuth.clear();
		String appKey = ConfigUtil.getInstance().getAppKey();
		String appSecret = ConfigUtil.getInstance().getAppSecret();
		oAuth.setKeyAndSecret(appKey, appSecret);
		String url = oAuth.getAuthorizUrl();
		initWebView(url);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A bind still running when the activity is destroyed is cancelled with interruption
		// allowed.
		if (bindSNSTask != null
				&& bindSNSTask.getStatus() == AsyncTask.Status.RUNNING) {
			bindSNSTask.cancel(true);
			bindSNSTask = null;
		}
	}

	private void initWebView(String url) {
		WebView authorizationView = (WebView) findViewById(R.id.authorizationView);
		// The cache is cleared and JavaScript enabled before loading the provider's login page.
		authorizationView.clearCache(true);
		authorizationView.getSettings().setJavaScriptEnabled(true);
		authorizationView.getSettings().setSupportZoom(true);
		authorizationView.getSettings().setBuiltInZoomControls(true);
		authorizationView.setWebViewClient(new WebViewC());
		authorizationView.loadUrl(url);
	}

	public class GetAccessTokenTask extends AsyncTask<String, String, Boolean> {

		private String accessToken;
		private Context context;
		private Utils.TaskStatusListener taskStatusListener;
		private String oauth_verifire_url;
		private OAuth oauth;
		private int snsid;
		private String content;
		private Dialog waiting;
		private String plist;
		private String token;

		public GetAccessTokenTask(Context context,
				Utils.TaskStatusListener taskStatusListener,
				String oauth_verifire_url, OAuth oauth, int snsid) {
			super();
			this.context = context;
			this.taskStatusListener = taskStatusListener;
			this.oauth = oauth;
			this.snsid = snsid;
			this.oauth_verifire_url = oauth_verifire_url;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// The verifier is read from the callback URL's query and set before getAccessToken;
			// success is judged only by whether the token is non-null.
			String oauth_verifier = Uri.parse(oauth_verifire_url)
					.getQueryParameter("oauth_verifier");
			OAuth oAuth = OAuth.getInstance();
			oAuth.setOauthVerifier(oauth_verifier);
			accessToken = oAuth.getAccessToken();

			// 获取建立连接的两个关键字段:
			oAuth.getOauth_token();
			oAuth.getOauth_token_secret();

			return accessToken == null ? false : true;

		}

		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			if (taskStatusListener != null) {
				taskStatusListener.onTaskComplete(result);
			}
			// The token goes to BindSNSTask with bindTaskStatus as its listener, so the bind
			// outcome decides between RESULT_OK and the failure dialog.
			if (result) {
				bindSNSTask = new SNSView.BindSNSTask(context, bindTaskStatus,
						accessToken, snsid, 0L);
				bindSNSTask.execute(null, null);
			}
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}

		}

		/**
		 * Shows a waiting dialog before the exchange starts; onPostExecute dismisses it whether or
		 * not a token was obtained.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				waiting = DialogMag.buildDialog2(context,
						context.getString(R.string.prompt),
						context.getString(R.string.waiting));
				waiting.show();
			}
		}

	}

	class WebViewC extends WebViewClient {
		/**
		 * Counts callback hits so the token exchange starts only once, even if the callback URL
		 * starts loading again.
		 */
		private int index = 0;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads inside this WebView, so the redirect to the callback URL reaches
			// onPageStarted.
			view.loadUrl(url);
				return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the page load.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The callback is matched by a substring test, and the full URL is passed on so the
			// task can read its query.
			if (url.contains(ConfigUtil.callBackUrl) && index == 0) {
				index++;
				new GetAccessTokenTask(AuthorizationAct.this, null, url,
						oAuth, snsid).execute(null, null);
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

}
