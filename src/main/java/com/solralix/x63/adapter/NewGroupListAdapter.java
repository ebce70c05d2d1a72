/*
 * Binds a list of group conversations to list rows that show the group avatar, member count,
 * title, an owner marker, an unread badge and a one-line preview of the latest message. Rows whose
 * index is below mainAndTop get a highlighted background, and setMainAndTop moves that threshold
 * and redraws. Tapping a row clears its unread count in both the list entry and
 * GroupListFragment.ftuanMap, refreshes the list, then opens TuanChatActivity with the group and
 * the isMain flag. The constructor keeps the caller's list by reference, so the caller's changes
 * appear after notifyDataSetChanged.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.widget.StrokeTextView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.TuanChatActivity;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.FtuanConversation;
import com.solralix.x63.entity.Letter;
import com.solralix.x63.fragments.GroupListFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewGroupListAdapter extends BaseAdapter{
	private Context mContext;
	private List<FtuanConversation> list = new ArrayList<FtuanConversation>();
	/**
	 * Number of leading rows drawn in the top-group colour; for example 2 highlights positions 0
	 * and 1.
	 */
	private int mainAndTop;
	/**
	 * When true, titles get the app name in brackets as a prefix, and the flag is passed on as the
	 * "main_app" extra.
	 */
	private boolean isMain;
	public NewGroupListAdapter(Context ct,List<FtuanConversation> l,int mianAndTop,boolean isMain){
		mContext=ct;
		list=l;
		this.mainAndTop=mianAndTop;
		this.isMain=isMain;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they stay valid only while the list order is unchanged.
		return position;
	}
	public void setMainAndTop(int mainAndTop2) {
		this.mainAndTop = mainAndTop2;
		// Redraws so that every row's background matches the new threshold.
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final int newPosition=position;
		HoldView myHoldView;
		// Holder pattern: child views are looked up once per inflated row and cached in its tag,
		// and recycled rows reuse them.
		if (convertView==null) {
			convertView= LayoutInflater.from(mContext).inflate(R.layout.newgroup_list_item, null);
			myHoldView=new HoldView();

			myHoldView.imageView=(ImageView)convertView.findViewById(R.id.newgroup_listitem_image);
			myHoldView.title=(TextView) convertView.findViewById(R.id.newgroup_listitem_title);
			myHoldView.groupOwner=(TextView) convertView.findViewById(R.id.newgroup_listitem_image_groupowner);
			myHoldView.number=(TextView) convertView.findViewById(R.id.newgroup_listitem_num);
			myHoldView.groupRank=(StrokeTextView) convertView.findViewById(R.id.newgroup_listitem_level);
			myHoldView.lastTalk=(TextView) convertView.findViewById(R.id.newgroup_listitem_lasttalk);
			myHoldView.marLine = (TextView)convertView.findViewById(R.id.newgroup_listitem_bottomline_mar);
			myHoldView.matchLine = (TextView)convertView.findViewById(R.id.newgroup_listitem_bottomline_match);
			myHoldView.hitCount = (TextView)convertView.findViewById(R.id.newgroup_listitem_hitcount);
			myHoldView.viewAll = convertView.findViewById(R.id.newgroup_all);
			convertView.setTag(myHoldView);
		}
		else {
			myHoldView=(HoldView) convertView.getTag();
		}

		// Both branches set the colour because a recycled row still carries the colour of its
		// previous position.
		if (position<mainAndTop) {
			myHoldView.viewAll.setBackgroundColor(mContext.getResources().getColor(R.color.topgroup));
		}else {
			myHoldView.viewAll.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		Ftuan ftuan=list.get(position).getFtuan();
			Picasso.with(mContext)
			.load(ftuan.getHeadface())
			.into(myHoldView.imageView);
		// Shows "current/max", for example "12/50".
		myHoldView.number.setText(ftuan.getCurrMember()+"/"+ftuan.getMaxMember());
		if(isMain){
			myHoldView.title.setText("["+ftuan.getAppName()+"]"+ftuan.getName());
		}else{
			myHoldView.title.setText(ftuan.getName());
		}
		// The title colour follows the vip flag of the group owner's user info, and only the value
		// 1 counts as vip.
		if(ftuan.getUserInfo().getVip() == 1){
			myHoldView.title.setTextColor(mContext.getResources().getColor(R.color.vip_color));
		}else{
			myHoldView.title.setTextColor(mContext.getResources().getColor(R.color.bg_color_black));
		}
		myHoldView.groupRank.setVisibility(View.GONE);
		// The last row hides marLine and shows matchLine, and every other row does the reverse.
		if (position==list.size()-1) {
			myHoldView.marLine.setVisibility(View.GONE);
			myHoldView.matchLine.setVisibility(View.VISIBLE);
		}else {
			myHoldView.marLine.setVisibility(View.VISIBLE);
			myHoldView.matchLine.setVisibility(View.GONE);
		}
		// The owner marker appears only when the group owner's id equals the logged-in user's id.
		if (ftuan.getUserInfo().getId().equals(SolraLixDragonApp.user.getId())) {
			myHoldView.groupOwner.setVisibility(View.VISIBLE);
		}else{
			myHoldView.groupOwner.setVisibility(View.GONE);
		}
		FtuanConversation item =list.get(position);
		// Counts from 1 to 99 are shown as numbers, and anything above 99 shows "N": 7 gives "7"
		// and 150 gives "N". Zero hides the badge.
		if(item.getUnreadCount() >0){
			myHoldView.hitCount.setVisibility(View.VISIBLE);
			if(item.getUnreadCount() > 99)
			{
				myHoldView.hitCount.setText("N");
			}
			else
			{
				myHoldView.hitCount.setText(String.valueOf(item.getUnreadCount()));
			}
		}
		else
		{
			myHoldView.hitCount.setVisibility(View.GONE);
		}
		// The preview uses only the first letter of the latest message, and an empty letter list
		// clears the preview text.
		if(item.getFmessage().getLetters().size() > 0)
		{
			SpannableStringBuilder html = null;
			String nickSb = "";
			// The user's own messages get no prefix, and anyone else's get "nickname:" in front.
			if(item.getFmessage().getInfo().getNickname().equals(SolraLixDragonApp.user.getNickname()))
			{
				nickSb = "";
			}
			else
			{
				nickSb = item.getFmessage().getInfo().getNickname() + ":";
			}
			// The content type picks the rendering: 0 is parsed text, 300 is a picture tag, 200
			// and 400 are media tags with a duration, and 11000 is an emoji tag. Any other type
			// sets no text here.
			switch (item.getFmessage().getLetters().get(0).getCtype()) {
			case 0:
				//内容
				html = ParseMsgUtil.convetToHtml(nickSb  + item.getFmessage().getLetters().get(0).getContent(),SolraLixDragonApp.app );
				myHoldView.lastTalk.setText(html);
				break;
			case 300:
				//图片
				html = new SpannableStringBuilder(nickSb +"["+SolraLixDragonApp.app.getString(R.string.pic)+"]" );
				myHoldView.lastTalk.setText(html);
				break;
			// Case 200 falls through to 400, and the ternary picks the label. For example, a
			// 15-length video from another user gives "nick:[<video label>:15 \"]".
			case 200:
				//视频
			case 400:
				//音频
				html = new SpannableStringBuilder(nickSb +"["+(item.getFmessage().getLetters().get(0).getCtype()==200?SolraLixDragonApp.app.getString(R.string.video):SolraLixDragonApp.app.getString(R.string.audio))+":"+item.getFmessage().getLetters().get(0).getMediaEntity().getTimes()+" \"]");
				myHoldView.lastTalk.setText(html);
				break;
			case 11000:
				html = new SpannableStringBuilder(nickSb +"["+SolraLixDragonApp.app.getString(R.string.emoji)+"]" );
				myHoldView.lastTalk.setText(html);
				break;
			default:
				break;
			}
		}
		else
		{
			myHoldView.lastTalk.setText("");
		}

		if (list.size()>0) {
			// A new listener is set on every bind and replaces the one left from the row's
			// previous position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到聊天 界面
					Intent intent=new Intent(mContext, TuanChatActivity.class);
					intent.putExtra("ftuan", list.get(newPosition).getFtuan());
					intent.putExtra("main_app", isMain);
					// The count is cleared in both places before notifyDataSetChanged, so the
					// badge is gone when the list redraws.
					list.get(newPosition).setUnreadCount(0);
					// Any exception from the shared map lookup is swallowed, so the chat still
					// opens.
					try {
						if(GroupListFragment.ftuanMap.containsKey(list.get(newPosition).getFtuan().getId()))
						{
							GroupListFragment.ftuanMap.get(list.get(newPosition).getFtuan().getId()).setUnreadCount(0);
						}
					} catch (Exception e) {
					}
					NewGroupListAdapter.this.notifyDataSetChanged();

					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	/**
	 * Caches one row's child views so that getView avoids repeated findViewById calls.
	 */
	class HoldView{
		ImageView imageView;
		TextView title;
		TextView groupOwner;
		TextView number;
		StrokeTextView groupRank;
		TextView lastTalk;
		TextView hitCount;
		TextView marLine;
		TextView matchLine;
		View viewAll;
	}

}
