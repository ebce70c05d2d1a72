/*
 * Lists a group's members for picking ones to delete: row 0 is the owner header, row 1 the owner
 * taken from infos[0], row 2 the member header, and rows from 3 show infos[position-2]. Each
 * person row shows nickname, gender, VIP, level and position icon, a rounded head image, and below
 * the name either two level values or a timestamp depending on mode. Tapping a row other than the
 * current user's own toggles that UserInfo's selected flag, swaps the indicator background and
 * broadcasts DEL_MEMBER_SELECTED with the new state.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DelGroupMemAdapter extends BaseAdapter{

	public static int USERSTATE_ADMIN = 0;
	public static int USERSTATE_NORMAL = 1;

	public static String DEL_MEMBER_SELECTED = "del_member_selected";

	protected int mode ;
	Context context;
	/**
	 * Index 0 is the group owner; getView maps rows onto this list by skipping the two header
	 * rows.
	 */
	private ArrayList<UserInfo> infos = new ArrayList<UserInfo>();
	LayoutInflater inflater;
	boolean isSelectAll;

	/**
	 * 
	 * @param context
	 * @param mode 0 shows the member's levels, otherwise the member's time
	 */
	public DelGroupMemAdapter(Context context,int mode) {
		this.context = context;
		this.mode = mode;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	public ArrayList<UserInfo> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<UserInfo> infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		// Counts rows with headers: 4 infos give 6 rows (two headers plus four people); a single
		// info gives 2 rows, the owner header and the owner, so no member header appears; an empty
		// list gives 0.
		return infos.size()>1?infos.size()+2:infos.size()==1?infos.size()+1:infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches a person row's child views; header rows carry no holder.
	 */
	class Holder{
		ImageView headface;
		TextView nick;
		TextView underName;
		ImageView vipIcon;
		TextView level;
		CheckBox checked;
		ImageView userGender;
		ImageView userPosition;
		TextView isChoice;
		TextView follow;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// positions 0 and 2 are section headers; position 1 is the owner, the rest are members
		if (position == 0) {
			// Header rows are inflated anew on each call and never tagged, so convertView is not
			// reused for them.
			convertView = LayoutInflater.from(context).inflate(R.layout.groupmemberowner, null);
			TextView groupowner = (TextView)convertView.findViewById(R.id.groupmemberowner_groupowner);
			TextView groupmember = (TextView)convertView.findViewById(R.id.groupmemberowner_groupmember);
			groupowner.setVisibility(View.VISIBLE);
			groupmember.setVisibility(View.GONE);
		}else if (position == 2) {
			convertView = LayoutInflater.from(context).inflate(R.layout.groupmemberowner, null);
			TextView groupowner = (TextView)convertView.findViewById(R.id.groupmemberowner_groupowner);
			TextView groupmember = (TextView)convertView.findViewById(R.id.groupmemberowner_groupmember);
			groupowner.setVisibility(View.GONE);
			groupmember.setVisibility(View.VISIBLE);
		}else {
			final int pos = position;
			Holder holder = null;
			// A recycled header view has no tag, so it is replaced by a fresh person row instead
			// of being cast to a Holder.
			if (convertView==null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.delgroupmemitem, null);
				holder=new Holder();
				holder.headface=(ImageView) convertView.findViewById(R.id.head_image);
				holder.nick=(TextView) convertView.findViewById(R.id.nickname);
				holder.underName=(TextView) convertView.findViewById(R.id.underName);
				holder.vipIcon=(ImageView) convertView.findViewById(R.id.user_vip); 
				holder.level=(TextView) convertView.findViewById(R.id.user_level);
				holder.userGender=(ImageView) convertView.findViewById(R.id.user_gender);
				holder.userPosition=(ImageView) convertView.findViewById(R.id.user_position);
				holder.isChoice = (TextView) convertView.findViewById(R.id.chice_point);
				holder.follow = (TextView) convertView.findViewById(R.id.follow);
				convertView.setTag(holder);
			}
			else {
				holder=(Holder) convertView.getTag();
			}
			// The follow view is hidden on every person row, and the choice indicator only on the
			// owner's row.
			holder.follow.setVisibility(View.GONE);
			if (position==1) {
				holder.isChoice.setVisibility(View.GONE);
			}else
				holder.isChoice.setVisibility(View.VISIBLE);
			// Row 1 maps to infos[0]; row 3 onward maps to infos[position-2], so row 3 shows
			// infos[1].
			final UserInfo user = infos.get(position==1?0:position-2);
			if (user.getGender()==0) {
			}
			if (user.getGender()==1) {
				holder.userGender.setImageResource(R.drawable.male_icon);
			}
			if (user.getGender()==2) {
				holder.userGender.setImageResource(R.drawable.female_icon);
			}
			SpannableStringBuilder html = ParseMsgUtil.convetToHtml(user.getNickname(), context);
			holder.nick.setText(html,TextView.BufferType.SPANNABLE);
			// Mode 0 joins the two level values with a comma; any other mode formats
			// getNumberValue, which DateFormat reads as epoch milliseconds when given a Number.
			if (mode == 0) {				
				holder.underName.setText(user.getLevel1()+","+user.getLevel2());
			}else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = dateFormat.format(user.getNumberValue());
				holder.underName.setText(time);
			}
			if (user.getVip()==1) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.nick.setTextColor(Color.RED);
			}
			else {
				holder.vipIcon.setVisibility(View.GONE);
				holder.nick.setTextColor(0xff313131);

			}


			holder.level.setText("LV"+user.getUser_level());
			WidgetUtils.setUserRcode(holder.userPosition, user.getRcode());

			Picasso.with(SolraLixDragonApp.app).load(user.getHeadimage())
			.placeholder(R.drawable.default_circle_user_img)
			.transform(new Transformation() {

				@Override
				public Bitmap transform(Bitmap arg0) {
					Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
					if(arg0!=null)
						arg0.recycle();
					return bmp;
				}

				@Override
				public String key() {
					return "";
				}
			})
			.into(holder.headface);
			final Holder holder1 = holder;
			// The indicator is redrawn from the stored flag on each bind, so a recycled view shows
			// this user's selection.
			if (user.isSelected()) holder1.isChoice.setBackgroundResource(R.drawable.groupinfo_setstatus_on);
			else holder1.isChoice.setBackgroundResource(R.drawable.groupinfo_setstatus_out);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setAction(DEL_MEMBER_SELECTED);
					// Taps on the current user's own row do nothing: no toggle and no broadcast;
					// otherwise the indicator and flag change at once and the broadcast carries
					// only the new isSelected value.
					if (!user.getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)) {
						if (user.isSelected()) {
							holder1.isChoice.setBackgroundResource(R.drawable.groupinfo_setstatus_out);
							infos.get(pos==1?0:pos-2).setSelected(false);
							intent.putExtra("isSelected", false);
						}else {
							holder1.isChoice.setBackgroundResource(R.drawable.groupinfo_setstatus_on);
							infos.get(pos==1?0:pos-2).setSelected(true);
							intent.putExtra("isSelected", true);
						}
						context.sendBroadcast(intent);
					}
				}
			});
		}
		return convertView;
	}



}
