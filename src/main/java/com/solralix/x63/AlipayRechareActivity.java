/*
 * Runs a recharge flow inside a WebView and decides the outcome from the addresses the page
 * navigates to. onCreate reads the pay mode and start address from the launching Intent, and init
 * sets up the views and loads that address. When the pay mode is 1 and a navigation hits the
 * price-selection address, the value after its last '=' is passed to AlipayClientPay together with
 * listener, and the WebView does not follow the link. Otherwise the success address shows a toast,
 * sends two local broadcasts and closes the activity, and the failure address shows a toast and
 * closes it. The listener runs the same two handlers and then broadcasts one more pay action.
 */
package com.solralix.x63;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.lib.AlipayClientPay;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.utils.NetUtil;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.dLog;

public class AlipayRechareActivity extends AnalyticBaseActivity {

	AlipayClientPay clientPay;
	private ProgressBar progress;
	private TextView title;
	private WebView wb;
	private TextView rechareRecord;

	public String rechageSuccessUrl = "http://www.payhost.example/xpay/flag.html?ft=1";
	public String rechageFailedUrl = "http://www.payhost.example/xpay/flag.html?ft=-1";

	public String priceSelectUrl = "http://www.payhost.example/ixpay/alipayflag.html";

	public static final String TAG = "pay";

	private int payMode = -1;
	private String url = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Defaults to 2 when the extra is missing, so client payment only happens when a caller
		// passes 1 explicitly.
		payMode = getIntent().getIntExtra("pay_mode", 2);
		url = getIntent().getStringExtra("url");
		setContentView(R.layout.app_webview);
		init();
	}

	private void init() {
		progress = (ProgressBar) findViewById(R.id.progress);
		title = (TextView) findViewById(R.id.title);
		title.setText("购买米币");
		rechareRecord = (TextView) findViewById(R.id.ok);
		rechareRecord.setText("购买记录");
		// The record button is hidden and its click handler is empty.
		rechareRecord.setVisibility(View.GONE);
		rechareRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		wb = (WebView) findViewById(R.id.my_webview);
		// The client is attached before the first load so its progress and navigation callbacks
		// apply to every page.
		wb.setWebViewClient(wbClient);
		Utils.initWebView(wb);
		wb.getSettings().setSupportZoom(true);
		wb.getSettings().setBuiltInZoomControls(true);
		try {

			// A missing "url" extra makes url null, so startsWith throws inside loadUrl and the
			// empty catch below ignores it.
			loadUrl(wb, url);
			dLog.i("web_url", url);

		} catch (Exception e) {

		}
	}

	private void loadUrl(WebView webView2, String url) {
		if (NetUtil.getInstance(SolraLixDragonApp.app).checkNetwork()) {
			if (!url.startsWith("http"))
				url = "http://" + url;

			// Always loads into the wb field and ignores the webView2 parameter.
			wb.loadUrl(url);
		} else {
			Toast.makeText(SolraLixDragonApp.app,
					SolraLixDragonApp.app.getString(R.string.no_network),
					Toast.LENGTH_LONG).show();
		}

	}

	WebViewClient wbClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			dLog.i("web_url", url);

			if (payMode == 1
					&& url.contains(priceSelectUrl)) {
				// the order id is the value after the last '=' in the url
				String xcid = url.substring(url.lastIndexOf('=') + 1);
				// For example ".../alipayflag.html?id=42" gives xcid "42". With no '=',
				// lastIndexOf returns -1 and xcid is the whole url.
				clientPay = new AlipayClientPay(AlipayRechareActivity.this,
						xcid, listener);

				// The outcome arrives later through listener, not as a return value.
				clientPay.getPayOrderInfo();
			} else {
				// The two checks are separate: success matches on the end of the url and failure
				// only on an exact match.
				if (url.endsWith(rechageSuccessUrl)) {
					paySuccess(true);
				}
				if (url.equals(rechageFailedUrl)) {
					payFail(true);
				}
				dLog.d(CHARGE_TAG, "url:" + url);
				// The default result lets the WebView load the url itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			// Returning true stops the WebView from opening the price-selection page.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
		}
	};

	public static final String CHARGE_TAG = "charge_tag";

	private void paySuccess(boolean showMessage) {
		if (showMessage)
			Toast.makeText(SolraLixDragonApp.app, "充值成功!", Toast.LENGTH_SHORT)
					.show();
		// Both broadcasts are sent before finish, so receivers can refresh while this screen
		// closes.
		Intent intent = new Intent("com.solralix.update.action");
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(
				intent);
		Intent updateInfoIntent = new Intent("com.solralix.update.userinfo.action");
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(
				updateInfoIntent);
		AlipayRechareActivity.this.finish();
	}

	private void payFail(boolean showMessage) {
		if (showMessage)
			Toast.makeText(SolraLixDragonApp.app, "充值失败!", Toast.LENGTH_SHORT).show();
		AlipayRechareActivity.this.finish();
	}

	/**
	 * Each callback first runs the outer handler, which closes the activity, and then sends the
	 * pay broadcast.
	 */
	ClinetPayResultListener listener = new ClinetPayResultListener() {

		@Override
		public void paySuccess(boolean showMessage) {
			AlipayRechareActivity.this.paySuccess(showMessage);
			Intent intent = new Intent("com.solralix.x63.pay.action");
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
			.sendBroadcast(intent);

		}

		@Override
		public void payError(boolean showMessage) {
			AlipayRechareActivity.this.payFail(showMessage);
			Intent intent = new Intent("com.solralix.x63.pay.action");
			LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
			.sendBroadcast(intent);

		}
	};

	public interface ClinetPayResultListener {
		public void paySuccess(boolean showMessage);

		public void payError(boolean showMessage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the page content once the activity is destroyed.
		wb.clearView();
	}
}
