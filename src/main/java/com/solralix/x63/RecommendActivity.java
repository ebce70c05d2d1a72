/*
 * Shows a web page named by the intent extras in a WebView. The first load gets the user id,
 * token, app id and language appended; each later http(s) navigation gets the language appended
 * and is loaded by hand. The WebViewClient intercepts navigations in a fixed order. A webshare
 * scheme URL fills shareParasMap, may start a thumbnail download into shareBmp, and opens a
 * context menu whose three items onContextItemSelected turns into share actions. Some flag URLs
 * and homepage URLs open native screens, and other non-web schemes go to the system. onCreate
 * registers the share API in SolraLixDragonApp.api, which the share items later use.
 */
package com.solralix.x63;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.widget.TitleStyleView;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.fragments.TaskFragment;
import com.solralix.x63.fragments.VerifyFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.utils.NetUtil;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.WeixinShareUtil;
import com.solralix.x63.utils.dLog;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class RecommendActivity extends AnalyticBaseActivity {
	/**
	 * Bucket width in minutes for getUrlFix; a value of zero makes its long division throw
	 * ArithmeticException.
	 */
	public static long refreshIntval = 5;

	ImageView backButton;
	WebView wb;
	ProgressBar progress;
	ImageView updataButton;
	TextView title;
	private boolean noTitle = false;
	TitleStyleView titleLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 						
		setContentView(R.layout.recommend);
		// The share API is rebuilt and registered on every create and kept in a static field,
		// where the share menu items pick it up.
		SolraLixDragonApp.api = WXAPIFactory.createWXAPI(this, Constants.WEIXINKEY, true);
		SolraLixDragonApp.api.registerApp(Constants.WEIXINKEY);
		noTitle = getIntent().getBooleanExtra("no_title", false);
		titleLayout = (TitleStyleView) findViewById(R.id.title_layout);
		if (noTitle) {
			titleLayout.setVisibility(View.GONE);
		}
		String titleColor = getIntent().getStringExtra("titlecolor");
		if (!TextUtils.isEmpty(titleColor)) {
			titleLayout.setColor(Color.parseColor(titleColor));
		}
		backButton = (ImageView)findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.url_title);
		// If "title" was sent as a String, getIntExtra returns the R.string.apps default, so the
		// branch below shows that String instead. If no title extra was sent at all, the text is
		// set to null, which leaves the view empty so onReceivedTitle can fill it.
		int titleRes = getIntent().getIntExtra("title", R.string.apps);
		title.setText(titleRes);
		if(titleRes == R.string.apps){
			title.setText(getIntent().getStringExtra("title"));
		}			
		progress = (ProgressBar) findViewById(R.id.progress);
		wb = (WebView) findViewById(R.id.applist);
		wb.setTag(progress);
		wb.setWebViewClient(wbClient);
		wb.setWebChromeClient(chromeClient);
		wb.setDownloadListener(new DownloadListener() {
		      public void onDownloadStart(String url, String userAgent,
		                                  String contentDisposition, String mimetype,
		                                  long contentLength) {
		       Uri uri = Uri.parse(url);
		       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		       startActivity(intent);
		      }
		     });
		Utils.initWebView(wb);
		// The "url" extra must be present, because loadUrl calls contains on it.
		loadUrl(wb,getIntent().getStringExtra("url"));
		updataButton = (ImageView) findViewById(R.id.updata);
		if (getIntent().getBooleanExtra("updata", false)) {
			updataButton.setVisibility(View.VISIBLE);
		} else {
			updataButton.setVisibility(View.GONE);
		}
		updataButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				wb.reload();
			}
		});

		// This listener is set last, so it is the one in effect. It hands each download URL to
		// whatever activity handles VIEW.
		wb.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent("android.intent.action.VIEW"); 
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
	}





	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy, and wb must not be used after this.
		wb.removeAllViews();
		wb.destroy();
	}

	WebViewClient wbClient = new WebViewClient() {


		// Checks run in order and the first match wins: webshare scheme, flag URLs ft=23 to ft=26,
		// homepage, non-web schemes, then the default language-tagged reload. Each path returns
		// true except the homepage failure path.
		public boolean shouldOverrideUrlLoading(WebView view, java.lang.String url) {
			if (url.startsWith("ixingji://webshare?")) {
				// 首先清空相关数据
				shareParasMap.clear();
				// Drops the thumbnail from any previous share so a stale image is not reused.
				if (shareBmp != null) {
					shareBmp.recycle();
					shareBmp = null;
				}
				
				// Everything after the first '?' is treated as the share query.
				String jsonParams = url.substring(url.indexOf("?")+1, url.length());
				// 将分享的几个参数信息存到容器中，以便分享时操作
				String[] params = jsonParams.split("&", 4);
				if (params != null && params.length > 0) {
					for (int i = 0; i < params.length && i <= 3; i++) {
						final String[] itemParams = params[i].split("=", 2);
						// Pieces without '=' are skipped. Each piece is split at its first '='
						// only, so values may contain '='.
						if (itemParams.length < 2) {
							continue;
						}
						try {
							// A malformed percent escape throws IllegalArgumentException, and that
							// key is then left out of the map.
							shareParasMap.put(itemParams[0], URLDecoder.decode(new String(itemParams[1].getBytes("utf-8")), "utf-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (IllegalArgumentException e2) {
							e2.printStackTrace();
							continue;
						}
						if (itemParams[0].equalsIgnoreCase("thumb_image_url")) {
							// Picasso's get() blocks and is not allowed on the main thread, so it
							// runs here. It is given the raw, still-encoded value.
							Thread thread = new Thread(new Runnable() {								
								@Override
								public void run() {
									try {
										shareBmp = Picasso.with(SolraLixDragonApp.app).load(itemParams[1]).get();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
							thread.start();
						}
					}
				}
				// Registers the menu, opens it straight away and unregisters again, so a long
				// press on the page does not bring it up.
				registerForContextMenu(view); 
				openContextMenu(view); 
				unregisterForContextMenu(view);
				return true;
			} 
			else if(url.contains("ixingji.com/common/flag.html?ft=23")){
				Intent intent = new Intent(RecommendActivity.this, UserListAcitvity.class);
				intent.putExtra("from", "app_admins");
				startActivity(intent);
				return true;
			}else if(url.contains("ixingji.com/common/flag.html?ft=24")){
				Intent intent = new Intent(RecommendActivity.this, PublishNewsActivity.class);
				startActivity(intent);
				return true;
			}else if(url.contains("ixingji.com/common/flag.html?ft=25")){
				Intent intent = new Intent(RecommendActivity.this, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("title", true);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", VerifyFragment.class);
				startActivity(intent);
				return true;
			}else if(url.contains("ixingji.com/common/flag.html?ft=26")){
				Intent intent = new Intent(RecommendActivity.this, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("title", true);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", TaskFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
			//首页的URl分析
			else if(url.contains(Constants.URL_HOMEPAGE)){
				try {
					// If "params" is absent, indexOf returns -1 and substring throws, which is
					// caught below. The guid is used only when exactly one '=' follows, as in
					// "params=abc", which gives guid "abc". Otherwise the URL falls through to the
					// scheme check.
					String guid= url.substring(url.indexOf("params"));
					String[] splitUrl=guid.split("="); 
					if(splitUrl!=null
							&&splitUrl.length==2){
						Intent intent = new Intent(RecommendActivity.this, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", splitUrl[1]);
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					// The default WebViewClient returns false, so the WebView loads the URL
					// itself.
					return super.shouldOverrideUrlLoading(view, url);
				}

			}
		
			// A null scheme, as with a relative URL, counts as web. If nothing can handle a
			// non-web URL, the error is only logged, and true still stops the WebView from trying
			// to load it.
			String scheme = Uri.parse(url).getScheme();
			if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			// The language tag goes on as the first or a following query parameter, depending on
			// whether '?' is already there.
			StringBuffer params=new StringBuffer();
			if(url.contains("?")){
				if(Constants.LANGUAGE!=null){
					params.append("&lgg=").append(Constants.LANGUAGE);
				}
			}else{
				if(Constants.LANGUAGE!=null){
					params.append("?lgg=").append(Constants.LANGUAGE);
				}
			}
			
			url+=params.toString();
			// The WebView is told to load the tagged URL and true is returned, so it does not also
			// load the untagged one.
			view.loadUrl(url);
			return true;

		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		};


		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			System.out.println("page start:" + url);
			progress.setVisibility(View.VISIBLE);
		}

	};
	WebChromeClient chromeClient = new WebChromeClient() {
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// toString never returns null, so only an empty title gets replaced by the page title.
			if (RecommendActivity.this.title.getText().toString() == null || "".equals(RecommendActivity.this.title.getText().toString())) {
				RecommendActivity.this.title.setText(title);
			}

		};


	};

	/**
	 * Requires SolraLixDragonApp.user to be set. For "h/p", the URL becomes
	 * "h/p?uid=…&token=…&appid=…", plus "&lgg=…" when a language is set, before urlPattern is
	 * applied.
	 */
	private void loadUrl(WebView view,String url) {
		if (NetUtil.getInstance(getApplicationContext()).checkNetwork()) {		
			StringBuffer params=new StringBuffer();
			if(url.contains("?")){
				params.append("&uid=")
				.append(SolraLixDragonApp.user.getId())
				.append("&token=")
				.append(SolraLixDragonApp.token)
				.append("&appid=")
				.append(Constants.PID);
			}else{
				params.append("?uid=")
				.append(SolraLixDragonApp.user.getId())
				.append("&token=")
				.append(SolraLixDragonApp.token)
				.append("&appid=")
				.append(Constants.PID);
			}
			if(Constants.LANGUAGE!=null){
				params.append("&lgg=").append(Constants.LANGUAGE);
			}
			url+=params.toString();
			dLog.e("url", url);
			String newUrl=NetUtil.urlPattern(url, SolraLixDragonApp.user.getId(), SolraLixDragonApp.token);
			wb.loadUrl(newUrl);
		} else {
			// Offline, nothing is loaded and the page stays blank until the refresh button is
			// used.
			Toast.makeText(this, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
	}

	public static String getUrlFix () {
		// With refreshIntval 5 and 600000 ms, 600000/1000/60/5 = 2, giving "&rand=2". The value
		// changes once every five minutes.
		long minute = System.currentTimeMillis() / 1000/60/refreshIntval;
		String fix = "&rand=" + minute;
		return fix;
	}


	/**
	 * Back first steps through the WebView history and closes the screen only when there is none.
	 * Either way the key counts as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean goBack = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (wb.canGoBack()) {
				wb.goBack();
			} else {
				finish();
			}
		} else
			goBack = super.onKeyDown(keyCode, event);

		return goBack;
	}
	/**
	 * Filled by the webshare URL handling and read by the menu items, and cleared at the start of
	 * each new share.
	 */
	HashMap<String, String> shareParasMap = new HashMap<String, String>();
	Bitmap shareBmp = null;
	public boolean onContextItemSelected(MenuItem item) {

		try {
			// These ids match the items added in onCreateContextMenu.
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
				// A missing key becomes the text "null" in the shared message.
				String weburl = shareParasMap.get("title") + "\n" + shareParasMap.get("content") + "\n" + shareParasMap.get("share_url");
				intent.putExtra(Intent.EXTRA_TEXT, weburl);
				startActivity(Intent.createChooser(intent, SolraLixDragonApp.app
						.getString(R.string.select_share)));
				break;
			}}catch (Throwable e) {
				Log.e("error", "", e);
			}
				return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Item ids 1 to 3 are the ones onContextItemSelected switches on.
		menu.add(0, 1, 0, R.string.sharetoweixin);
		menu.add(0, 2, 0, R.string.sharetoweixinquan);
		menu.add(0, 3, 0, R.string.sys_share);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
}
