/*
 * Drives a QQ authorization screen. Before the superclass runs onCreate, it writes the app id, the
 * requested permission scope, the target and the callback URI into the launching intent. It then
 * listens for the "com.tencent.auth.BROWSER" broadcast. When that arrives, its extras plus the
 * caller's snsid are re-sent as a "login" broadcast limited to this package, and the screen
 * closes. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.taldador.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.solralix.widget.SNSView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.http.Constants;
import com.solralix.x63.utils.Utils;
import com.tencent.tauth.TAuthView;

public class QQAuthActivity extends TAuthView {

	public static final int PROGRESS = 0;
	public String mAccessToken;

	public String mOpenId;

	public static final int REQUEST_PICK_PICTURE = 1001;

	private static final String TAG = "TAuthDemoActivity";

	private AuthReceiver receiver;
	
	private int snsid;
	
	private String scope="add_share,get_user_info,add_t,add_pic_t,del_t,get_repost_list,get_info,get_other_info,add_idol,del_idol,get_idollist,get_fanslist";
	
	private boolean finish=false;
	
	/**
	 * On result 0 the caller gets RESULT_OK with the snsid extra and SNSView records the login.
	 * Any other value shows a non-cancelable failure prompt whose OK button finishes the screen.
	 */
	private Utils.OnIntResultListener bindTaskStatus = new Utils.OnIntResultListener() {

		@Override
		public void OnIntResult(int result) {
			if (result == 0) {
				Intent it = new Intent();
				it.putExtra("snsid", snsid);
				setResult(RESULT_OK, it);
				SNSView.setLogged(snsid, SolraLixDragonApp.app);
				if (SolraLixDragonApp.bind) {

				}
				finish = true;
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(QQAuthActivity.this);
				builder.setTitle(getText(R.string.prompt));
				builder.setMessage(R.string.loginfail);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish = true;
								QQAuthActivity.this.finish();
							}

						});
				// Any exception from show() is ignored, so the listener returns normally either
				// way.
				try {
					builder.create().show();
				} catch (Exception e) {

				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// auth fills the intent extras before super.onCreate runs, so they are already present
		// when the superclass starts.
		auth(Constants.qqKey, "_self");
		super.onCreate(savedInstanceState);
		
		registerIntentReceivers();
		
		// snsid is 0 when the caller sent none; it is echoed back in the result and in the relayed
		// broadcast.
		snsid=getIntent().getIntExtra("snsid", 0);
	}

	private static final String CALLBACK = "tencentauth://auth.qq.com";

	/**
	 * Writes into the activity's own launch intent rather than a new one; target is stored as
	 * given, "_self" here.
	 */
	private void auth(String clientId, String target) {

		Intent intent = getIntent();
		intent.putExtra("client_id", clientId);// 申请到的appid
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		intent.putExtra("callback", CALLBACK);

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when registerIntentReceivers has set the receiver.
		if(receiver != null) {
			unregisterIntentReceivers();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class AuthReceiver extends BroadcastReceiver {
		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// The relayed intent carries every extra from the incoming broadcast, with snsid added
			// or overwritten.
			Bundle exts = intent.getExtras();
			exts.putInt("snsid", snsid);
			Intent it = new Intent("login");
			it.setPackage(getPackageName());
			it.putExtras(exts);
			// setPackage keeps delivery inside this app, and the permission further limits it to
			// receivers holding it.
			sendBroadcast(it, SolraLixDragonApp.BROADCAST_PERMISSION);
			finish();
		}

	}

	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver, filter);
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	/**
	 * 判断 access token、appid 和 openid 是否齐全
	 * 
	 * @return
	 */
	public boolean satisfyConditions() {
		// The three values must all be non-null and non-empty; the null checks come first so
		// equals is never called on null.
		return (mAccessToken != null && Constants.qqKey != null
				&& mOpenId != null && !mAccessToken.equals("") && !Constants.qqKey
				.equals("") && !mOpenId.equals(""));
	}

	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only PROGRESS builds a dialog; any other id returns null.
		switch (id) {
		case PROGRESS:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("请求中,请稍等...");
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

}
