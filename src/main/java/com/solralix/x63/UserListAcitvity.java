/*
 * Hosts one of several user-list screens, chosen by the "from" string extra of the launching
 * intent. onCreate sets the header title from that key, and in "select_friend" mode it also shows
 * an ok button. initViews then builds a single fragment transaction. That transaction empties the
 * container and adds the fragment matching the same key, tagged with that key. In select mode,
 * tapping ok posts a delayed message. The handler then reads the checked users from the tagged
 * friend-picker fragment and passes them, with the commodity extra, to StickerDetailGiftActivity.
 */
package com.solralix.x63;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.data.OptionalUser;
import com.solralix.x63.data.ShowCommodityDetail;
import com.solralix.x63.fragments.AppAdminMembersFragment;
import com.solralix.x63.fragments.ArounderFragment;
import com.solralix.x63.fragments.FlowersFragement;
import com.solralix.x63.fragments.FollowedFragment;
import com.solralix.x63.fragments.GiftSenderFragment;
import com.solralix.x63.fragments.GroupMembersFragment;
import com.solralix.x63.fragments.SearchFansFragment;
import com.solralix.x63.fragments.SearchFriendFragment;
import com.solralix.x63.fragments.SignRankFragment;
import com.solralix.x63.fragments.UserListFragment;
import com.solralix.x63.fragments.VistorFragment;

import java.util.ArrayList;

public class UserListAcitvity extends AnalyticBaseFragmentActivity {

	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above that line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.user_list_activity);
		title = (TextView) findViewById(R.id.title);
		// The intent must carry a "from" extra, because the title checks and initViews call
		// methods on it without a null check.
		fromString = getIntent().getStringExtra("from");
		if (fromString.equalsIgnoreCase("location")) {
			title.setText(R.string.neighbour);
		}

		if (fromString.equalsIgnoreCase("follow")) {
			// The guid extra is compared with the signed-in user's id to choose "my" or "ta"
			// wording, so follow and follow_me launches must supply a guid.
			if (getIntent().getStringExtra("guid").equals(SolraLixDragonApp.myuserid)) {
				title.setText(R.string.my_follow);
			} else {
				title.setText(R.string.ta_follow);
			}
		}

		if (fromString.equalsIgnoreCase("follow_me")) {
			if (getIntent().getStringExtra("guid").equals(SolraLixDragonApp.myuserid)) {
				title.setText(R.string.follow_me);
			} else {
				title.setText(R.string.follow_ta);
			}
		}

		if (fromString.equalsIgnoreCase("freaders")) {
			title.setText(R.string.freaders_list);
		}
		
		// Unlike the keys above, these keys are matched case-sensitively, so only the exact
		// lowercase value sets the title.
		if (fromString.equals("group_member")) {
			title.setText(R.string.group_member);
		}
		
		if (fromString.equals("fans_list")) {
			title.setText(R.string.search);
		}
		
		if (fromString.equals("sign_list")) {
			title.setText(R.string.signin_rank);
		}

		if (fromString.equals("app_admins")) {
			title.setText(R.string.app_master_group);
		}
		
		if (fromString.equals("gift_sender_tops")) {
			title.setText(R.string.sender_rank);
		}
		
		// Only select mode shows the ok button, relabelled to buy. A tap does not act at once; it
		// sends an empty message to the handler with a 200 ms delay.
		if ("select_friend".equalsIgnoreCase(fromString)) {
			title.setText(R.string.select_friends);
			findViewById(R.id.ok).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.ok)).setText(R.string.buy);
			findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessageDelayed(0, 200);
				}
			});
			
		}
		
		initViews();

	}

	private void initViews() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UserListAcitvity.this.finish();

			}
		});
		FragmentManager fm = getSupportFragmentManager();
		// The removal of any existing fragment and the add of the new one go into this one
		// transaction, so they take effect together at commit.
		FragmentTransaction ft = fm.beginTransaction();
		// A fragment restored from saved state lost what newInstance gave it, so a new one takes
		// its place.
		if (fm.findFragmentById(R.id.container) != null) {
			ft.remove(fm.findFragmentById(R.id.container));
		}
		Bundle bundle = new Bundle();
		// This bundle is used only by the bundle-based branches below (vistor, location, follow,
		// freaders, group_member), and each adds its own extras on top of guid.
		bundle.putString("guid", getIntent().getStringExtra("guid"));
		if ("vistor".equals(fromString)) {
			UserListFragment fragment = VistorFragment.newInstance(bundle);
			ft.add(R.id.container, fragment, "vistor");
			ft.attach(fragment);
		}
		if ("location".equalsIgnoreCase(fromString)) {
			UserListFragment fragment = ArounderFragment.newInstance(bundle);
			ft.add(R.id.container, fragment, "location");
			ft.attach(fragment);
		}

		if ("follow".equalsIgnoreCase(fromString)
				|| "follow_me".equalsIgnoreCase(fromString)) {
			// The type defaults to 0 here but to 2 in the freaders branch, so a launch without a
			// type extra gets a different list kind in each mode.
			bundle.putInt("type", getIntent().getIntExtra("type", 0));
			bundle.putBoolean("main_app", getIntent().getBooleanExtra("main_app", false));
			UserListFragment fragment = FollowedFragment.newInstance(bundle);
			// Both follow and follow_me add a FollowedFragment under the same tag "follow".
			ft.add(R.id.container, fragment, "follow");
			ft.attach(fragment);
		}

		if ("freaders".equalsIgnoreCase(fromString)) {
			bundle.putString("spid", getIntent().getStringExtra("spid"));
			bundle.putInt("type", getIntent().getIntExtra("type", 2));
			UserListFragment fragment = FlowersFragement.newInstance(bundle);
			ft.add(R.id.container, fragment, "freaders");
			ft.attach(fragment);
		}
		if (fromString.equalsIgnoreCase("group_member")) {
			bundle.putSerializable("ftid", getIntent().getSerializableExtra("ftid"));
			bundle.putBoolean("main_app", getIntent().getBooleanExtra("main_app", false));
			GroupMembersFragment fragment = GroupMembersFragment
					.newInstance(bundle);
			ft.add(R.id.container, fragment, "group_member");
			ft.attach(fragment);
		}
		
		if (fromString.equalsIgnoreCase("fans_list")) {
			SearchFansFragment fragment = SearchFansFragment
					.newInstance();
			ft.add(R.id.container, fragment, "fans_list");
			ft.attach(fragment);
			
		}
		
		if ("select_friend".equalsIgnoreCase(fromString)) {
			SearchFriendFragment fragment = SearchFriendFragment
					.newInstance();
			ft.add(R.id.container, fragment, "select_friend");
			ft.attach(fragment);
			
		}
		
		if (fromString.equals("sign_list")) {
			SignRankFragment fragment = SignRankFragment
					.newInstance();
			ft.add(R.id.container, fragment, "sign_list");
			ft.attach(fragment);
		}

		if (fromString.equals("app_admins")) {
			AppAdminMembersFragment fragment = AppAdminMembersFragment
					.newInstance();
			ft.add(R.id.container, fragment, "app_admins");
			ft.attach(fragment);
		}
		
		// The gift ranking fragment takes sid and xptype as direct arguments instead of the shared
		// bundle, with xptype defaulting to 0.
		if (fromString.equals("gift_sender_tops")) {
			String sid = getIntent().getStringExtra("sid");
			int xptype = getIntent().getIntExtra("xptype", 0);
			GiftSenderFragment fragment = GiftSenderFragment
					.newInstance(sid, xptype);
			ft.add(R.id.container, fragment, "gift_sender_tops");
			ft.attach(fragment);
		}
		
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		// If no branch matched the key, the commit applies only the optional removal, which leaves
		// the container empty.
		ft.commit();

	}

	/**
	 * Set in onCreate before initViews runs, because both the title and the fragment choice depend
	 * on it.
	 */
	String fromString;
	/**
	 * The handler is created during construction on the main thread, so handleMessage runs on the
	 * UI thread and may touch fragments and start activities.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The lookup uses the tag given at 173. Only select mode posts this message, so the
			// fragment is expected to exist here.
			SearchFriendFragment fragment = (SearchFriendFragment) getSupportFragmentManager().findFragmentByTag("select_friend");
			ArrayList<OptionalUser> users = fragment.getCheckedList();
			ShowCommodityDetail scd = (ShowCommodityDetail) getIntent().getSerializableExtra("commodity");
			
			// With no users checked, a short toast is shown and the screen stays open. Otherwise
			// the checked list and the commodity extra are forwarded to the gift detail screen.
			if (users.size() <= 0 && fragment.getCheckedList().size() <=0) {
				Toast.makeText(SolraLixDragonApp.app, "hahaha", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(UserListAcitvity.this,StickerDetailGiftActivity.class);
			intent.putExtra("friends", fragment.getCheckedList());
			intent.putExtra("commodity", scd);
			startActivity(intent);
		};
	};
}
