package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

/**
 * The grid form of DelGroupMemAdapter: fans to invite (FROM_ADD) or members to remove
 * (FROM_DEL). A tap ticks or unticks a user (UserInfo.selected) and broadcasts
 * ADD_MEMBER_SELECTED or DEL_MEMBER_SELECTED with "isSelected"; the viewer's own cell can't be
 * ticked. The viewer's role (userState) is the screens' concern: they hide the confirm button
 * from non-admins.
 */
public class GroupMemberAdapter extends BaseAdapter {
	public static final int USERSTATE_ADMIN = DelGroupMemAdapter.USERSTATE_ADMIN;
	public static final int USERSTATE_NORMAL = DelGroupMemAdapter.USERSTATE_NORMAL;
	public static final int FROM_ADD = 0;
	public static final int FROM_DEL = 1;
	public static final String ADD_MEMBER_SELECTED = "add_member_selected";
	public static final String DEL_MEMBER_SELECTED = DelGroupMemAdapter.DEL_MEMBER_SELECTED;

	private Context context;
	private int from;
	private ArrayList<UserInfo> infos = new ArrayList<UserInfo>();

	public GroupMemberAdapter(Context context, int userState, int from) {
		this.context = context;
		this.from = from;
	}

	public ArrayList<UserInfo> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<UserInfo> infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_member_item, null);
			holder = new Holder();
			holder.headface = (ImageView) convertView.findViewById(R.id.member_head);
			holder.nick = (TextView) convertView.findViewById(R.id.member_nick);
			holder.check = (ImageView) convertView.findViewById(R.id.member_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final UserInfo user = infos.get(position);
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(user.getNickname(), context);
		holder.nick.setText(html, TextView.BufferType.SPANNABLE);
		String head = user.getHeadimage();
		Picasso.with(SolraLixDragonApp.app).load(head == null || head.isEmpty() ? null : head).placeholder(R.drawable.default_circle_user_img)
				.transform(new Transformation() {

					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
						source.recycle();
						return bmp;
					}

					@Override
					public String key() {
						return "round";
					}
				}).into(holder.headface);
		holder.check.setImageResource(user.isSelected() ? R.drawable.groupinfo_setstatus_on : R.drawable.groupinfo_setstatus_out);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user.getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)) {
					return;
				}
				user.setSelected(!user.isSelected());
				holder.check.setImageResource(user.isSelected() ? R.drawable.groupinfo_setstatus_on : R.drawable.groupinfo_setstatus_out);
				Intent intent = new Intent(from == FROM_DEL ? DEL_MEMBER_SELECTED : ADD_MEMBER_SELECTED);
				intent.putExtra("isSelected", user.isSelected());
				context.sendBroadcast(intent);
			}
		});
		return convertView;
	}

	static class Holder {
		ImageView headface;
		TextView nick;
		ImageView check;
	}
}
