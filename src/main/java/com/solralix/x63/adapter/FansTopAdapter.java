package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.StubActivity;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * The fans ranking below the podium: the list holds the users from rank 4 on, so a row shows its
 * position plus 4. A tap opens the user's homepage.
 */
public class FansTopAdapter extends BaseAdapter {
	private List<UserInfo> users;
	private Context context;

	public FansTopAdapter(List<UserInfo> users, Context context) {
		this.users = users;
		this.context = context;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.friend_rank_item, null);
			holder.userImage = (ImageView) convertView.findViewById(R.id.user_img);
			holder.nick = (TextView) convertView.findViewById(R.id.user_name);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.user_vip);
			holder.score = (TextView) convertView.findViewById(R.id.user_score);
			holder.level = (TextView) convertView.findViewById(R.id.user_level);
			holder.userGender = (ImageView) convertView.findViewById(R.id.user_gender);
			holder.taskManIcon = (ImageView) convertView.findViewById(R.id.user_position);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final UserInfo user = users.get(position);
		if (user.getHeadimage() != null && !user.getHeadimage().equals("")) {
			Picasso.with(SolraLixDragonApp.app).load(user.getHeadimage()).placeholder(R.drawable.default_circle_user_img)
					.transform(new Transformation() {

						@Override
						public String key() {
							return "round";
						}

						@Override
						public Bitmap transform(Bitmap source) {
							Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
							source.recycle();
							return bmp;
						}
					}).into(holder.userImage);
		} else {
			holder.userImage.setImageResource(R.drawable.default_circle_user_img);
		}
		WidgetUtils.setEmojiText(holder.nick, (position + 4) + "." + user.getNickname());
		WidgetUtils.showUserGender(holder.userGender, user.getGender());
		WidgetUtils.setUserLevel(holder.level, user.getUser_level());
		WidgetUtils.setUserRcode(holder.taskManIcon, user.getRcode());
		holder.score.setText(String.valueOf(user.getScore()) + " " + SolraLixDragonApp.app.getString(R.string.score));
		if (user.getVip() != 0) {
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.nick.setTextColor(0xffff0000);
		} else {
			holder.vipIcon.setVisibility(View.GONE);
			holder.nick.setTextColor(0xff313131);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", user.getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class Holder {
		ImageView userImage;
		TextView nick;
		ImageView vipIcon;
		TextView score;
		TextView level;
		ImageView userGender;
		ImageView taskManIcon;
	}
}
