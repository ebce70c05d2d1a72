/*
 * Shows the payment-choice web page for the current user and hands a chosen payment link to
 * AlipayRechareActivity. The page URL is PAY_SELECT_PAGE followed by the uid, token and appid. The
 * WebViewClient catches links that contain one of three recharge markers and forwards the URL
 * together with a pay mode. A local PAY_ACTION broadcast, listened for from onCreate to onDestroy,
 * finishes the host activity.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solralix.x63.AlipayRechareActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.http.Constants;
import com.solralix.x63.utils.NetUtil;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.dLog;

public class PaySelectFragment extends Fragment{

	private WebView wb;
	private ProgressBar progress;
	/**
	 * Local broadcast action that closes the host activity. ALIPAY_CLIENT_PAY and WEB_PAY are the
	 * pay_mode values sent to AlipayRechareActivity.
	 */
	public final static String PAY_ACTION="com.solralix.x63.pay.action";
	public static final int ALIPAY_CLIENT_PAY=1;
	public static final int WEB_PAY=2;
	
	
	
	public PaySelectFragment(Bundle bundle) {
	}
	
	public PaySelectFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pay_select_fragment, null);
		progress=(ProgressBar) v.findViewById(R.id.progress);
		wb = (WebView) v.findViewById(R.id.my_webview);
		wb.setWebViewClient(wbClient);
		Utils.initWebView(wb);
		wb.getSettings().setSupportZoom(true);
		wb.getSettings().setBuiltInZoomControls(true);
		// The parameters are appended directly after PAY_SELECT_PAGE, so that constant must
		// already end where the first query parameter can follow.
		StringBuffer paramssb=new StringBuffer(Constants.PAY_SELECT_PAGE);
		paramssb.append("uid=").append(SolraLixDragonApp.user.getId())
				.append("&token=").append(SolraLixDragonApp.token)
				.append("&appid=").append(Constants.PID)
				.append("&sa=0");
		try {
			loadUrl(wb, paramssb.toString());
		} catch (Exception e) {
		}
		return v;
	}
	
	
	private void loadUrl(WebView view,String url){
		if(NetUtil.getInstance(SolraLixDragonApp.app).checkNetwork()){
			if(!url.startsWith("http"))url="http://"+url;
			wb.loadUrl(url);
		}else Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_LONG).show();
		dLog.i("web_url", url);
	}
	

	WebViewClient wbClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			dLog.i("web_url", url);
			boolean overrided = true;
			// The markers are checked in this order, so a URL that contains both the client and
			// the web marker opens in client mode. Returning true keeps the WebView from loading
			// an intercepted URL itself, while any other URL gets the default WebViewClient
			// handling.
			if (url.contains(Constants.ALIPAY_CLIENT_RECHARGE)) {
				Intent intent=new Intent(getActivity(),AlipayRechareActivity.class);
				intent.putExtra("pay_mode", ALIPAY_CLIENT_PAY);
				intent.putExtra("url", url);
				startActivity(intent);
			}else if(url.contains(Constants.ALIPAY_RECHARGE)){
				Intent intent=new Intent(getActivity(),AlipayRechareActivity.class);
				intent.putExtra("pay_mode", WEB_PAY);
				intent.putExtra("url", url);
				startActivity(intent);
			}else if(url.contains(Constants.YEE_PAY_RECHARE)){
				Intent intent=new Intent(getActivity(),AlipayRechareActivity.class);
				intent.putExtra("pay_mode", WEB_PAY);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			else {
				overrided = super.shouldOverrideUrlLoading(view, url);

			}
			return overrided;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The progress bar stays visible from page start until page finish.
			progress.setVisibility(View.GONE);
		};

		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			progress.setVisibility(View.VISIBLE);


		};
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(payReceive, new IntentFilter(PAY_ACTION));
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(payReceive);
	}
	
	BroadcastReceiver payReceive=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes whichever activity hosts this fragment once the pay action is broadcast.
			getActivity().finish();
		}
	};
	
}
