/*
 * Shows the current user's VIP state, taken from SolraLixDragonApp.user, and sets the button to
 * open or renew. A tap goes through LoginHelper.login, whose listener starts StubActivity with
 * BuyVipFragment and an empty bundle.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.StubActivity;

/**
 * What VIP membership gives, the user's VIP state, and the way to open or renew it (BuyVipFragment).
 */
public class AboutVipFragment extends Fragment {

	public AboutVipFragment() {
	}

	/**
	 * The Bundle is passed through setArguments; the framework uses the no-argument constructor
	 * when it re-creates the fragment.
	 */
	public AboutVipFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_vip_fragment, null);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TextView status = (TextView) view.findViewById(R.id.vip_status);
		TextView open = (TextView) view.findViewById(R.id.open_vip);
		// Only vip == 1 counts as a member; any other value gets the join text. The text is set
		// only when the view is built.
		if (SolraLixDragonApp.user.getVip() == 1) {
			status.setText("您已是VIP会员，VIP等级：" + SolraLixDragonApp.user.getVipLevel());
			open.setText("续费VIP");
		} else {
			status.setText("您还不是VIP会员");
			open.setText("开通VIP");
		}
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase screen is started from the listener handed to LoginHelper.login,
				// not from this click directly.
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), StubActivity.class);
						intent.putExtra("bundle", new Bundle());
						intent.putExtra("fragmentclass", BuyVipFragment.class);
						startActivity(intent);
					}
				});
			}
		});
		return view;
	}
}
