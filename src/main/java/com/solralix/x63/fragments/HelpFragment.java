/*
 * Shows the help web page in a WebView, with a back button that steps back through the page's own
 * history before it leaves the screen. The page URL carries the package name and the app id as the
 * query parameters pname and appid. Loading stops when the view is destroyed.
 */
package com.solralix.x63.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solralix.x63.R;
import com.solralix.x63.http.Constants;

/**
 * The app's help page (Constants.HELP_URL); links open inside the page.
 */
public class HelpFragment extends Fragment {
	private WebView webView;

	public HelpFragment() {
	}

	public HelpFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_fragment, null);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first steps through pages opened inside the WebView; only on the first page
				// does it close the hosting activity.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					getActivity().finish();
				}
			}
		});
		webView = (WebView) view.findViewById(R.id.help_webview);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constants.HELP_URL + "?pname=" + Constants.PACKAGENAME + "&appid=" + Constants.PID);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView.stopLoading();
	}
}
