/*
 * Renders user rows for several kinds of list with one layout, reusing views through
 * UserListHolder. Boolean flags choose the kind, and the first true one, in the order sign, gift
 * sender, flower, visitor, decides the nickname and subtitle text. Every other kind is a plain
 * user list that shows the user's sign or level. Every row then gets gender, VIP, level and rcode
 * markers and a rounded avatar from Picasso. The setters only store flags and values, which the
 * next getView reads.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.data.UserListHolder;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.Fuser;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.TimeUtil;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class VisitorListAdapter extends BaseAdapter {

	/**
	 * Raw list: every element must be a UserInfo, and when flowerList is set each must also be a
	 * Fuser.
	 */
	private List visitors = new ArrayList();
	/**
	 * flowerList can be set only through the first constructor; signList and visitorList have
	 * setters.
	 */
	private boolean visitorList,flowerList,signList;
	private Context mContext;
	private String guid;
	/**
	 * Read only inside the gift-sender branch.
	 */
	private boolean giftSendCount;
	private boolean giftSenderList;

	public boolean isVisitorList() {
		return visitorList;
	}

	public void setVisitorList(boolean visitorList) {
		this.visitorList = visitorList;
	}

	public void setGiftSendCount(boolean giftSendCount) {
		this.giftSendCount=giftSendCount;
	}

	public void setSignList(boolean signList) {
		this.signList=signList;
	}

	public void setGiftSenderList(boolean senderList) {
		this.giftSenderList=senderList;
	}

	public VisitorListAdapter(boolean isFlowerList,List visitors,Context mContext,String guid) {
		this.flowerList=isFlowerList;
		this.visitors=visitors;
		this.mContext=mContext;
		this.guid=guid;
	}
	
	public VisitorListAdapter(List visitors,Context mContext,String guid){
		this.visitors=visitors;
		this.mContext=mContext;
		this.guid=guid;
	}

	public List<Object> getVisitors() {
		return visitors;
	}

	public void setVisitors(List<Object> visitors) {
		this.visitors = visitors;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Override
	public int getCount() {
		return visitors.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the element; callers needing the user must use
		// getVisitors.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserListHolder holder;
			if (null==convertView) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.vistor_item, null);
				holder=new UserListHolder();
				holder.headface=(ImageView)convertView.findViewById(R.id.head_image);
				holder.nick=(TextView)convertView.findViewById(R.id.nickname);
				holder.underName=(TextView)convertView.findViewById(R.id.underName);
				holder.vipIcon=(ImageView)convertView.findViewById(R.id.user_vip);
				holder.level=(TextView)convertView.findViewById(R.id.user_level);
				holder.userGender = (ImageView) convertView
						.findViewById(R.id.user_gender);
				holder.userPosition = (ImageView) convertView
						.findViewById(R.id.user_position);
				convertView.setTag(holder);
			}else {
				holder=(UserListHolder)convertView.getTag();
			}
			// The cast throws ClassCastException for any element that is not a UserInfo.
			final UserInfo user=(UserInfo)visitors.get(position);
			if (user.getGender() == 0) {
			}
			
			// Gender 1 and 2 each set an icon; any other value sets none.
			if (user.getGender() == 1) {
				holder.userGender.setImageResource(R.drawable.male_icon);
			}
			
			if (user.getGender() == 2) {
				holder.userGender.setImageResource(R.drawable.female_icon);
			}
			
			
			if (signList) {
				// Ranked lists prefix the 1-based position and "、", so position 0 with nickname
				// Ann becomes "1、Ann" before ParseMsgUtil formats it.
				SpannableStringBuilder html=ParseMsgUtil.convetToHtml((position+1)+"、"+user.getNickname(), mContext);
				holder.nick.setText(html,TextView.BufferType.SPANNABLE);
				holder.underName.setText(SolraLixDragonApp.app.getString(R.string.continues_flower)+user.getLovedays()+SolraLixDragonApp.app.getString(R.string.day));
			}else if (giftSenderList) {
				if (giftSendCount) {
					holder.underName.setText(SolraLixDragonApp.app.getString(R.string.support_word)+":"+user.getNumberValue());
				}else {
					
					holder.underName.setText(SolraLixDragonApp.app.getString(R.string.support_word)+":"+user.getNumberValue());
					
				}
				SpannableStringBuilder html=ParseMsgUtil.convetToHtml((position+1)+"、"+user.getNickname(), mContext);
				holder.nick.setText(html,TextView.BufferType.SPANNABLE);
			}else if (flowerList) {
				SpannableStringBuilder html=ParseMsgUtil.convetToHtml((position+1)+"、"+user.getNickname(), mContext);
				holder.nick.setText(html,TextView.BufferType.SPANNABLE);
				// The same element is cast again to Fuser for its flower count.
				holder.underName.setText(SolraLixDragonApp.app.getString(R.string.send_flower)+String.valueOf(((Fuser)visitors.get(position)).getFlowerCount()));
			}else {
				if (visitorList) {
					SpannableStringBuilder html=ParseMsgUtil.convetToHtml(user.getNickname(), mContext);
					holder.nick.setText(html,TextView.BufferType.SPANNABLE);
					// Visit time is turned into relative text by TimeUtil and followed by the
					// visited-your-homepage string.
					holder.underName.setText(TimeUtil.getBeforeTimeStr((user.getVisitime()))+SolraLixDragonApp.app.getString( R.string.visitor_your_homepage));
				} else {
					SpannableStringBuilder html=ParseMsgUtil.convetToHtml(user.getNickname(), mContext);
					holder.nick.setText(html,TextView.BufferType.SPANNABLE);
					// Subtitle fallback order: the user's sign, then "level1,level2" if level1 is
					// non-empty, then the other_sign_tip string.
					if (!TextUtils.isEmpty(user.getSign())) {
						WidgetUtils.setEmojiText(holder.underName, user.getSign());
					} else {
						if (!TextUtils.isEmpty(user.getLevel1())) {
							holder.underName.setText(user.getLevel1()+","+user.getLevel2());
						} else {
							holder.underName.setText(R.string.other_sign_tip);
						}
					}
				}
			}
			
			// Both branches set the visibility and colour, so a recycled row never keeps a
			// previous user's VIP styling: red nickname for VIP 1, dark grey otherwise.
			if (user.getVip()==1) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.nick.setTextColor(0xFFFF0000);
			}else {
				holder.vipIcon.setVisibility(View.GONE);
				holder.nick.setTextColor(0xFF313131);
			}
			// Level shown with an "LV" prefix, e.g. level 5 gives "LV5".
			holder.level.setText("LV"+user.getUser_level());
			WidgetUtils.setUserRcode(holder.userPosition, user.getRcode());
			// Avatar loads with a default circle placeholder, and the transform recycles each
			// source bitmap after building its rounded copy.
			Picasso.with(SolraLixDragonApp.app)
	        .load(user.getHeadimage())
	        .placeholder(R.drawable.default_circle_user_img)
	        .transform(new Transformation() {
	            @Override
	            public Bitmap transform(Bitmap source) {
	                Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
	                if (source!=null) {
	                    source.recycle();
	                }
	                return bmp;
	            }

	            @Override
	            public String key() {
	                return "";
	            }
	        })
	        .into(holder.headface);
			
			return convertView;
	}

}
