/*
 * Loads the web page named by the WebTab under "webtab" in an in-tab WebView with JavaScript
 * enabled. refresh reloads the page, and destroying the view stops any load that is still running.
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
import com.solralix.x63.entity.WebTab;

/**
 * The star's Weibo tab (tag type 8): the Weibo page the tab names, browsed in place.
 */
public class WeiboFragment extends Fragment implements RefreshInterface {
	private WebView webView;

	public static WeiboFragment newInstance(Bundle bundle) {
		WeiboFragment fragment = new WeiboFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weibo, null);
		webView = (WebView) view.findViewById(R.id.weibo_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links that are followed inside this WebView rather than
		// passing them to another app.
		webView.setWebViewClient(new WebViewClient());
		String url = ((WebTab) getArguments().getSerializable("webtab")).getUrl();
		if (url != null && !url.startsWith("http")) {
			url = "http://" + url;
		}
		webView.loadUrl(url);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView.stopLoading();
	}

	@Override
	public void refresh() {
		// Before onCreateView has run there is no WebView, so refresh does nothing.
		if (webView != null) {
			webView.reload();
		}
	}
}
