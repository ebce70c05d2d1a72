/*
 * Keeps a visitor list's follow marks in step with follow actions elsewhere. A receiver registered
 * for the follow action in onCreate, and unregistered in onDestroy, flips one visitor's followed
 * flag and redraws. The adapter is a public field set from outside, and broadcasts are ignored
 * until it is set.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solralix.x63.adapter.VisitorListAdapter;
import com.solralix.x63.entity.UserInfo;

public class UserListFragment extends Fragment{

	public VisitorListAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(followReceiver, new IntentFilter("com.solralix.x63.follow.action"));
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(followReceiver);
	}
	
	BroadcastReceiver followReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing user_position reads as -1 and is ignored, as is any index at or beyond the
			// visitor count. For a valid index, followed 0 becomes 1 and any other value becomes
			// 0.
			int pos = intent.getIntExtra("user_position", -1);
			if (adapter != null && pos >= 0 && pos < adapter.getVisitors().size()) {
				if (((UserInfo) adapter.getVisitors().get(pos)).getFollowed() == 0) {
					((UserInfo) adapter.getVisitors().get(pos)).setFollowed(1);
				} else {
					((UserInfo) adapter.getVisitors().get(pos)).setFollowed(0);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
}
