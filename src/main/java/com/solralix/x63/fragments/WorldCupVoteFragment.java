/*
 * Opens the vote web page in a WebView with JavaScript enabled. The page URL carries the square id
 * as sid and is passed through NetUtil.urlPattern together with the current user's id and token.
 * Loading stops when the view is destroyed.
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
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.Constants;
import com.solralix.x63.utils.NetUtil;

/**
 * The square's world-cup vote tab (tag type 22): the vote page, signed with the user's uid and
 * token so the vote counts for the user.
 */
public class WorldCupVoteFragment extends Fragment {
	private WebView webView;

	public static WorldCupVoteFragment newInstance() {
		return new WorldCupVoteFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.worldcup_vote, null);
		webView = (WebView) view.findViewById(R.id.vote_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(NetUtil.urlPattern(Constants.WORLDCUP_VOTE_URL + "?sid=" + Constants.SID,
				SolraLixDragonApp.user.getId(), SolraLixDragonApp.token));
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a page that is still loading once its view is gone.
		webView.stopLoading();
	}
}
