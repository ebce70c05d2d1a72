/*
 * Binds each OptionalUser row of a checkable user list into a recycled row view, showing nickname,
 * signature, gender, VIP, level and position icons and a rounded head image loaded by Picasso.
 * Tapping a row toggles that user in a private checked list, matched by user id, and flips the
 * row's checkbox, writing the new state back to the OptionalUser so later binds redraw it. Tapping
 * the head image opens StubActivity hosting HomepageFragment for that user. getMyCheckedList hands
 * callers the same list the row taps edit.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.data.OptionalUser;
import com.solralix.x63.data.UserListHolder;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class CheckUserAdapter extends CheckAdapter{

	private Context mContext;
	/**
	 * Users picked by row taps, in tap order; a tap on an id already here removes it instead of
	 * adding it again.
	 */
	private ArrayList<OptionalUser> checkedList = new ArrayList<OptionalUser>();
	
	public CheckUserAdapter(List users, Context mContext) {
		super(users);
		this.mContext=mContext;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		UserListHolder holder=null;
		if (convertView==null) {

			convertView=LayoutInflater.from(mContext).inflate(R.layout.check_user_listitem, null);
			holder=new UserListHolder();
			holder.headface=(ImageView) convertView.findViewById(R.id.head_image);
			holder.nick=(TextView) convertView.findViewById(R.id.nickname);
			holder.underName=(TextView) convertView.findViewById(R.id.underName);
			holder.vipIcon=(ImageView) convertView.findViewById(R.id.vip_icon); 
			holder.level=(TextView) convertView.findViewById(R.id.level);
			holder.userGender=(ImageView) convertView.findViewById(R.id.user_gender);
			holder.userPosition=(ImageView) convertView.findViewById(R.id.user_position);
			holder.checked = (CheckBox) convertView.findViewById(R.id.check_user);
			convertView.setTag(holder);
		}
		else {
			holder=(UserListHolder) convertView.getTag();
		}
		// The cast assumes every element of the superclass's checkable list is an OptionalUser.
		final OptionalUser checkUser = (OptionalUser) getCheckableList().get(position);
		final UserInfo user = checkUser.getUser();
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(user.getNickname(), mContext);
		holder.nick.setText(html,TextView.BufferType.SPANNABLE);
		
		if (user.getGender()==0) {  
		}
		if (user.getGender()==1) {
			holder.userGender.setImageResource(R.drawable.male_icon);
		}
		if (user.getGender()==2) {
			holder.userGender.setImageResource(R.drawable.female_icon);
		}
		WidgetUtils.setEmojiText(holder.underName, checkUser.getUser().getSign());
		if (user.getVip()==1) {
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.nick.setTextColor(Color.RED);
		}
		else {
			holder.vipIcon.setVisibility(View.GONE);
			holder.nick.setTextColor(0xff313131);
		}
		holder.level.setText("LV"+user.getUser_level());
	
		// Rcodes 1100, 1110 and 1999 each get their own position icon; any other code hides the
		// icon, so a recycled row never keeps one from the user bound before.
		switch (user.getRcode()) {
		
			case 1100:
			{
				holder.userPosition.setImageResource(R.drawable.user_master_icon);
				holder.userPosition.setVisibility(View.VISIBLE);
			}
			break;
			
			case 1110:
			{
				holder.userPosition.setImageResource(R.drawable.user_editor_icon);
				holder.userPosition.setVisibility(View.VISIBLE);
			}
			break;
		case 1999:
		{
			holder.userPosition.setImageResource(R.drawable.user_admin_icon);
			holder.userPosition.setVisibility(View.VISIBLE);
		}
		break;
		default:
			holder.userPosition.setVisibility(View.GONE);
			break;
		}
		Picasso.with(SolraLixDragonApp.app).load(user.getHeadimage())
		.placeholder(R.drawable.default_circle_user_img)
		.transform(new Transformation() {
			
			// Makes a rounded copy of the downloaded bitmap and recycles the original, so only the
			// copy reaches the image view.
			@Override
			public Bitmap transform(Bitmap arg0) {
				Bitmap bmp=SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
				if (arg0!=null) {
					arg0.recycle();
				}
				return bmp;
			}
			
			@Override
			public String key() {
				return "";
			}
		})
		.into(holder.headface);
		 
		// Both branches set the checkbox to the stored state, so a recycled row drops the check
		// shown for the previous user.
		if (checkUser.isCheck()) {
			holder.checked.setChecked(checkUser.isCheck());
		}
		else {
			holder.checked.setChecked(checkUser.isCheck());
		}
		final UserListHolder holder1 = holder;
		convertView.setOnClickListener(new View.OnClickListener() {

			
			public synchronized void onClick(View arg0) {
				OptionalUser oUser = (OptionalUser) getCheckableList().get(position);
				boolean flag = false;
				// Example: the first tap on user A finds no matching id and appends A; a second
				// tap finds A, removes it and stops the search.
				for (int i = 0; i < checkedList.size(); i++) {
					OptionalUser iUser = checkedList.get(i);
					if(iUser.getUser().getId().equals(oUser.getUser().getId())){
						checkedList.remove(i);
						flag = true;
						break;
					}
				}
				
				if (!flag) {
					checkedList.add(oUser);
				}
				// The checkbox is flipped by hand, then its new state is stored on the row's
				// OptionalUser so the next getView shows the same check.
				holder1.checked.setChecked(!holder1.checked.isChecked());
				((OptionalUser) getCheckableList().get(position)).setCheck(holder1.checked.isChecked());
			}
		});
		
		holder.headface.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The profile opens through StubActivity, which gets the fragment class and a
				// bundle holding the user id under guid.
				Intent intent = new Intent(mContext,StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", checkUser.getUser().getId());
				intent.putExtra("bundle",bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Returns the field itself, so later row taps still change the list the caller holds.
	 */
	public ArrayList<OptionalUser> getMyCheckedList(){
		return checkedList;
	}
	

}
