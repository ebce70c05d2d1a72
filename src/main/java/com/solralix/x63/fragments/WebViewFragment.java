package com.solralix.x63.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.http.Constants;
import com.solralix.x63.utils.NetUtil;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.WeixinShareUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class WebViewFragment extends SquareBaseFragment{
	
	RelativeLayout view;
	WebView wb;
	ProgressBar progress;
	private WebTab webTab;
	/**
	 * Decoded values of the latest share link, keyed by parameter name, and cleared when each new
	 * share link arrives.
	 */
	HashMap<String, String> shareParasMap = new HashMap<String, String>();

	/**
	 * Thumbnail for the latest share link, filled in by a background thread. It is recycled and
	 * set to null when the next share link arrives, so the menu sees null if the download has not
	 * finished.
	 */
	Bitmap shareBmp = null;
	private View webback;
    /**
     * Length in minutes of each bucket in getUrlFix.
     */
    public static long refreshIntval = 5;

	public static WebViewFragment newInstance(Bundle bundle) {
		WebViewFragment f = new WebViewFragment();
		f.setArguments(bundle);
		// Keeps the tab in both the field and the arguments. onCreateView falls back to the
		// arguments when the field is null, as after the system recreates the fragment through its
		// no-argument constructor.
		f.webTab = (WebTab) bundle.getSerializable("webtab");
		return f;
	}

	WebViewClient wbClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			if (url.startsWith("ixingji://webshare?")) {
				shareParasMap.clear();
				if (null != shareBmp) {
					shareBmp.recycle();
					shareBmp = null;
				}
				String htmlParams = url.substring(
						url.indexOf("?") + 1, url.length());
				// A limit of 4 yields at most four pieces, with the last keeping any remaining
				// '&'. For example, a=1&b=2&c=3&d=4&e=5 gives d=4&e=5 as the fourth piece, so d's
				// value becomes 4&e=5.
				String[] params = htmlParams.split("&", 4);
				if (null != params && params.length > 0) {
					for (int i = 0; i < params.length; ++i) {
						if (i > 3) break;
						// A limit of 2 keeps any further '=' inside the value, and pieces without
						// '=' are skipped.
						final String[] itemParams = params[i].split("=", 2);
						if (itemParams.length < 2) continue;
						try {
							shareParasMap
							.put(itemParams[0],
									URLDecoder
											.decode(new String(
													itemParams[1].getBytes("utf-8")),
													"utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							continue;
						}
						// thumb_image_url starts an asynchronous download of the decoded URL, and
						// the menu opens without waiting for it.
						if (itemParams[0]
								.equalsIgnoreCase("thumb_image_url")) {
							Thread thread = new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
										shareBmp = Picasso.with(SolraLixDragonApp.app).load(shareParasMap.get("thumb_image_url")).get();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
							thread.start();
						}
					}
				}
				// Registering only to open the menu and unregistering right after means share
				// links, not long presses on the page, bring up the share menu.
				registerForContextMenu(view);
				getActivity().openContextMenu(view);
				unregisterForContextMenu(view);
			} else {
				// Any other URL gets WebViewClient's default handling.
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
			// The back button's visibility follows whether the WebView has history to return to.
			if (wb.canGoBack()) {
				webback.setVisibility(View.VISIBLE);
			}else {
				webback.setVisibility(View.GONE);
			}
		};

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = (RelativeLayout) inflater.inflate(R.layout.gift, null);
		
		// Creates and registers the API object on the application class, where
		// onContextItemSelected later reads it for the share calls.
		SolraLixDragonApp.api = WXAPIFactory.createWXAPI(getActivity(), Constants.WEIXINKEY, true);
		SolraLixDragonApp.api.registerApp(Constants.WEIXINKEY);
		
		progress = (ProgressBar) view.findViewById(R.id.progress);
		wb = (WebView) view
				.findViewById(R.id.giftview);
		
		webback = view.findViewById(R.id.back);
		webback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (wb.canGoBack()) {
					wb.goBack();
				}
			}
		});
		
		
		wb.setTag(progress);
		wb.setWebViewClient(wbClient);
		
		wb.setWebChromeClient(new WebChromeClient(){  
	        @Override  
	        public boolean onJsAlert(WebView view, String url, String message,  
	                final JsResult result){   
	        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
	    		.setTitle(R.string.title).setMessage(message)
	    		.setPositiveButton(R.string.ok,
	    				new DialogInterface.OnClickListener() {

	    					@Override
	    					public void onClick(DialogInterface dialog,
	    							int which) {
	    						result.confirm();  
	    					}
	    				});
	    		// Non-cancelable, so the alert ends only through OK, which calls result.confirm()
	    		// and lets the page's script continue.
	    		builder.setCancelable(false);
	    		builder.create();
	    		builder.show();
	    		return true;  
	        };

			@Override
			public void onRequestFocus(WebView view) {
				view.requestFocusFromTouch();
				super.onRequestFocus(view);
			}
		});
		
		Utils.initWebView(wb);
		wb.getSettings().setSupportZoom(true);
		wb.getSettings().setBuiltInZoomControls(true);
		if (webTab == null && getArguments() != null) {
			webTab = (WebTab) getArguments().getSerializable("webtab");
		}
		// Any exception, such as one from a null webTab, is swallowed and the page stays blank.
		try {
			loadUrl(wb, webTab.getUrl());
		} catch (Exception e) {
		}
		// Downloads leave the WebView: the URL is handed to an ACTION_VIEW intent.
		wb.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		wb.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks the parent not to intercept touches during moves and on release, and allows
				// interception again on down and cancel. Returning false lets the WebView still
				// handle every event.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;

				case MotionEvent.ACTION_MOVE:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_CANCEL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;

				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				default:
					break;
				}

				return false;
			}

		});
		return view;
	}

	private void loadUrl(WebView wb, String url) {
		if (NetUtil.getInstance(getActivity().getApplicationContext())
				.checkNetwork()) {
			StringBuilder builder = new StringBuilder(url.startsWith("http") ? url : ("http://" + url));
	        wb.loadUrl(NetUtil.urlPattern(builder.toString(), SolraLixDragonApp.user.getId(), SolraLixDragonApp.token));
		} else {
			Toast.makeText(
					getActivity(),
					SolraLixDragonApp.app.getString(R.string.no_network),
					Toast.LENGTH_LONG).show();
		}
	}
	
    public static String getUrlFix(){
        // Integer minutes divided by refreshIntval, so the value changes once per bucket. For
        // example, 50 minutes since the epoch with the default of 5 gives &rand=10 for every call
        // until minute 55.
        long time = System.currentTimeMillis() / 60000 / refreshIntval;
        return "&rand=" + time;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any page load when the view is torn down.
		wb.stopLoading();
	}
	@Override
	public void updateUI(boolean preloadRunning, boolean preloadSucceed) {
	}
	@Override
	public void refresh() {
		// Reloads the current page, which may differ from the tab's starting URL.
		wb.reload();
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// The ids match those added in onCreateContextMenu. Ids 1 and 2 call WeixinShareUtil
			// with a final argument of 0 or 1 and the current shareParasMap and shareBmp. Id 3
			// builds a plain-text share.
			switch (item.getItemId()) {
			case 1:
				WeixinShareUtil.sharePartnerAppData(SolraLixDragonApp.app, SolraLixDragonApp.api, shareParasMap, shareBmp, 0);
				break;
			case 2:
				WeixinShareUtil.sendPartnerToCircle(SolraLixDragonApp.app, SolraLixDragonApp.api, shareParasMap, shareBmp, 1);
				break;
			case 3:
				Intent intent = new Intent(Intent.ACTION_SEND);
		        intent.setType("text/plain");
		        String msg = "新闻分享";
		        // A missing key appears as the text null, since string concatenation turns a null
		        // value into it.
		        String weburl = shareParasMap.get("title") + "\n"+ shareParasMap.get("content") + "\n" + shareParasMap.get("share_url");
		        msg += ":" + weburl;
		        intent.putExtra(Intent.EXTRA_TEXT, msg);
		        startActivity(Intent.createChooser(intent, SolraLixDragonApp.app.getString(R.string.select_share)));
			break;
			}
		} catch (Throwable e) {
			Log.e("error", "", e);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.sharetoweixin);
		menu.add(0, 2, 0, R.string.sharetoweixinquan);
		menu.add(0, 3, 0, R.string.sys_share);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
}
