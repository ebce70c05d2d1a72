/*
 * Builds one invitation text, made of the app name and the download link, and offers three ways to
 * send it: two WeChat share calls through WeixinShareUtil and the system share chooser. The same
 * text is also shown on screen, so the user sees what the chooser route will send.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.Constants;
import com.solralix.x63.utils.WeixinShareUtil;

/**
 * Invites friends to the app: the download page (Constants.APP_URL) sent to WeChat friends,
 * WeChat moments or any app that shares text.
 */
public class InviteFriendFragment extends Fragment {

	public InviteFriendFragment() {
	}

	public InviteFriendFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.invite_friend_fragment, null);
		// Declared final so the "other apps" listener below can put this same text into its share
		// intent.
		final String text = "我在用" + getString(R.string.app_name) + "，快来一起玩吧：" + Constants.APP_URL;
		((TextView) view.findViewById(R.id.invite_text)).setText(text);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		view.findViewById(R.id.invite_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two WeChat buttons differ only in the last argument: 0 here and 1 on the
				// invite_circle button. The text built above is not passed to this call.
				WeixinShareUtil.shareInviteToWeiXin(SolraLixDragonApp.app, SolraLixDragonApp.api, null, 0);
			}
		});
		view.findViewById(R.id.invite_circle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeixinShareUtil.shareInviteToWeiXin(SolraLixDragonApp.app, SolraLixDragonApp.api, null, 1);
			}
		});
		view.findViewById(R.id.invite_other).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SEND with text/plain goes through a chooser, so any installed app that
				// accepts shared text can receive the invitation.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(intent, "邀请好友"));
			}
		});
		return view;
	}
}
