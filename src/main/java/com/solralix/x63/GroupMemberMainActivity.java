/*
 * Loads a group's members in the background and shows up to three avatars and a total count in
 * this activity's layout. getGroupMembers starts a FanTuanMemberTask whose callback passes the
 * members and total to showMembers. showMembers rebuilds the avatar row each time it runs and
 * makes the surrounding layout open a full member list.
 */
package com.solralix.x63;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.widget.RoundAngleImageView;
import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.fragments.GroupMembersFragment;
import com.solralix.x63.http.task.FanTuanMemberTask;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberMainActivity extends AnalyticBaseFragmentActivity {
	
	/**
	 * Holds the most recently started member-loading task; each call to getGroupMembers replaces
	 * it.
	 */
	private FanTuanMemberTask.GetFTMembersTask getFtMemTask;
	
	
	/**
	 * Results arrive through the listener, so the avatar row changes only when the task delivers
	 * the list, not when this method returns.
	 */
	public final void getGroupMembers(final Ftuan ft) {
		getFtMemTask = new FanTuanMemberTask.GetFTMembersTask(this, 
				String.valueOf(ft.getId()), "0", 
				new FanTuanMemberTask.onGetMemberListener() {
					
					@Override
					public void onGetMembers(
							ArrayList<UserInfo> randomMemberList, int totalCount) {
						showMembers(ft, randomMemberList,  totalCount);
					}
				}, 0);
		getFtMemTask.execute((Void) null, null);
	}

	private final void showMembers(final Ftuan ft, List<UserInfo> users,
			int totalCount) {
		LinearLayout groupMembers = (LinearLayout) findViewById(R.id.group_member);
		// Clearing first keeps repeated loads from stacking avatars from earlier results.
		groupMembers.removeAllViews();
		// Shows at most three avatars; a shorter list shows that many, and an empty list leaves
		// the row empty while the total is still set.
		for (int i = 0; i < 3 && i < users.size(); i++) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.group_member_item_main, null);
			ImageView groupManIcon = (ImageView) v.findViewById(R.id.group_main_icon);
			// Marks the member whose id matches the group's own user id; INVISIBLE rather than
			// GONE keeps every item the same width.
			if(users.get(i).getId().equals(ft.getUserInfo().getId()) ){
				groupManIcon.setVisibility(View.VISIBLE);
			}else{
				groupManIcon.setVisibility(View.INVISIBLE);
			}
			RoundAngleImageView memberIcon = (RoundAngleImageView) v
					.findViewById(R.id.member_item);
			LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(0, 0);
			// Sizes come from integer division of the screen width: for 720 pixels each item is
			// 720 / 8 - 10 = 80 square and the icon inside it is 70.
			flp.width = SolraLixDragonApp.screenwidth / 8 - 10;
			flp.height = SolraLixDragonApp.screenwidth / 8 - 10;
			flp.leftMargin = 6;
			memberIcon.getLayoutParams().width = SolraLixDragonApp.screenwidth
					/ 8 - 20;
			memberIcon.getLayoutParams().height = SolraLixDragonApp.screenwidth
					/ 8 - 20;
			groupMembers.addView(v, flp);
			Picasso.with(SolraLixDragonApp.app)
					.load(users.get(i).getHeadimage())
					.transform(new Transformation() {
						
						@Override
						public String key() {
							return "round";
						}
						
						@Override
						public Bitmap transform(Bitmap source) {
							Bitmap b = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
							// The input bitmap is recycled once the rounded result exists, so the
							// returned bitmap has to be a separate object from source.
							if(source != null){
								source.recycle();
							}
							return b;
						}
					})
					.placeholder(R.drawable.loadingimage).into(memberIcon);
		}
		TextView memberCount = (TextView) findViewById(R.id.total_members_count);
		memberCount.setText(SolraLixDragonApp.app.getString(R.string.total)
				+ ":" + totalCount + getString(R.string.human));
		findViewById(R.id.group_member_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A viewer whose id equals the group's user id gets GroupMembersFragment
						// inside StubActivity; anyone else gets UserListAcitvity. Both forward
						// this activity's main_app flag.
						if(ft.getUserInfo().getId().equals(SolraLixDragonApp.myuserid)){
							Intent intent = new Intent(getApplicationContext(), StubActivity.class);
							Bundle b = new Bundle();
							b.putSerializable("ftid", ft);
							b.putString("guid", SolraLixDragonApp.myuserid);
							b.putBoolean("main_app", getIntent().getBooleanExtra("main_app", false));
							intent.putExtra("bundle", b);
							intent.putExtra("fragmentclass", GroupMembersFragment.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent(
									getApplicationContext(),
									UserListAcitvity.class);
							intent.putExtra("from", "group_member");
							intent.putExtra("ftid", ft);
							intent.putExtra("main_app", getIntent().getBooleanExtra("main_app", false));
							intent.putExtra("guid", SolraLixDragonApp.myuserid);
							startActivity(intent);
							
						}
					}
				});
	}

}
