/*
 * Starts a separate auth screen for the given snsid, then waits for a "login" broadcast that
 * carries the auth result. The receiver only stores the incoming intent, and onResume processes
 * it. If the intent has an access token, a binding task starts; if it has an error, a failure
 * dialog opens. The binding task reports back through bindTaskStatus, which on success sets the
 * result, marks the account as logged in, broadcasts a refresh, posts the location on a background
 * thread and finishes. The create and finish flags decide whether a resume with no broadcast
 * closes the screen.
 */
package com.taldador.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.service.DownloadMotionThread;
import com.solralix.widget.SNSView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.Utils;

import java.util.HashMap;

public class QQLogedActivity extends Activity {
	private int snsid;
	/**
	 * create is true only until the first onResume after onCreate; finish becomes true once a
	 * stored broadcast intent has been parsed.
	 */
	private boolean finish, create;
	SNSView.BindSNSTask bindSNSTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.snsid = getIntent().getIntExtra("snsid", 0);
		Intent intent = new Intent(this, QQAuthActivity.class);
		intent.putExtra("snsid", this.snsid);
		// onActivityResult checks for request code 2.
		this.startActivityForResult(intent, 2);
		// The receiver uses the app's broadcast permission, so only senders holding it can deliver
		// "login".
		registerReceiver(receiver, new IntentFilter("login"), SolraLixDragonApp.BROADCAST_PERMISSION, null);
		create = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		if (bindSNSTask != null
				&& bindSNSTask.getStatus() == AsyncTask.Status.RUNNING) {
			bindSNSTask.cancel(true);
			bindSNSTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Parsing is deferred to here because the receiver only stores the intent.
		if (intent != null) {
			parseIntent(QQLogedActivity.this, intent);
			finish = true;
		}
		// With no broadcast, the first resume after onCreate only clears create and keeps the
		// screen. The next resume finds both flags false and closes it.
		if (finish || create) {
			if (create)
				create = false;
		} else {
			this.finish();
		}

	}

	private Intent intent;
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent it) {
			intent = it;
		}
	};

	public void parseIntent(Context context, Intent intent) {
		Bundle exts = intent.getExtras();
		String access_token = exts.getString("access_token");
		String expires_in = exts.getString("expires_in");
		String error_ret = exts.getString("error");

		if (access_token != null) {
			// Long.parseLong throws if expires_in is missing or not numeric.
			long expiresTime = Long.parseLong(expires_in);
			bindSNSTask = new SNSView.BindSNSTask(QQLogedActivity.this,
					bindTaskStatus, access_token, snsid, expiresTime);
			bindSNSTask.execute(new String[] { null, null });
		}

		if (error_ret != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					QQLogedActivity.this);
			builder.setTitle(getText(R.string.prompt));
			builder.setMessage(R.string.loginfail);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							QQLogedActivity.this.finish();
						}
					});
			// If showing the dialog throws, the exception is swallowed and the screen stays open.
			try {
				builder.create().show();
			} catch (Exception e) {

			}
		}
	}
	private Utils.OnIntResultListener bindTaskStatus = new Utils.OnIntResultListener() {

		@Override
		public void OnIntResult(int result) {
			// Zero means the bind succeeded; any other value shows the same failure dialog as an
			// auth error.
			if (result == 0) {
				Intent itt = new Intent();
				itt.putExtra("snsid", snsid);
				// -1 equals RESULT_OK, so the caller receives the snsid back as a success.
				QQLogedActivity.this.setResult(-1, itt);
				SNSView.setLogged(snsid, SolraLixDragonApp.app);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent("refreshAction"));
				//修改用户位置信息
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String uid = SolraLixDragonApp.user.getId();
						String token = SolraLixDragonApp.token;
						HashMap<String, String> paras = new HashMap<String, String>();
						String url = Constants.UPDATELOCATION;
						paras.put("uid", uid);
						paras.put("token", token);
						// The location is sent as "latitude,longitude,0.0", taken from app-wide
						// fields.
						String location=SolraLixDragonApp.latitude+","+SolraLixDragonApp.longitude+","+0.0;
						paras.put("location", location);
						String mUrl = ServerStub.buildURL(paras, url);
						ServerStub.JSONRequest(mUrl, true, false);
					}
				}).start();
				
				
				QQLogedActivity.this.finish();
				// The callback is invoked with a null view, so it must not rely on its argument.
				if (LoginHelper.l != null) {
					LoginHelper.l.onClick(null);
				}

				if (LoginHelper.isDownMotion) {
					SolraLixDragonApp.app.executorService
							.submit(new DownloadMotionThread());
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						QQLogedActivity.this);
				builder.setTitle(getText(R.string.prompt));
				builder.setMessage(R.string.loginfail);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								QQLogedActivity.this.finish();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request 2 does nothing, because the outcome comes through the
		// broadcast. Otherwise the screen closes only if a broadcast was already parsed.
		if (resultCode==RESULT_OK&&requestCode==2) {
			
		}else if (requestCode==2&&finish) {
			finish();
		}
	}
}
