/*
 * Shows a list of Ftuan groups. Each row shows an image loaded by Picasso from the group's
 * headface, a "current/max" member count, the name and the description. Tapping a row opens
 * GroupInfoActivity, passing the group as a Serializable extra "ftuan" and "ismember" set to
 * false. The last row swaps which of the two bottom line views is visible.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.widget.StrokeTextView;
import com.solralix.x63.GroupInfoActivity;
import com.solralix.x63.R;
import com.solralix.x63.entity.Ftuan;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotGroupAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Replaced by the caller's list in the constructor and kept by reference, so the caller's
	 * later changes show up after notifyDataSetChanged.
	 */
	private List<Ftuan> list=new ArrayList<Ftuan>();
	public HotGroupAdapter(Context mContext,List<Ftuan> list) {
		super();
		this.mContext = mContext;
		this.list=list;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is created only when a row is inflated; recycled rows fetch it from the tag,
		// so the finds run once per view.
		HoldView holdView;
		if (convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.newgroup_list_item, null);
			holdView=new HoldView();
			holdView.imageView=(ImageView) convertView.findViewById(R.id.newgroup_listitem_image);
			holdView.title=(TextView) convertView.findViewById(R.id.newgroup_listitem_title);
			holdView.groupOwner=(TextView) convertView.findViewById(R.id.newgroup_listitem_image_groupowner);
			holdView.number=(TextView) convertView.findViewById(R.id.newgroup_listitem_num);
			holdView.groupRank=(StrokeTextView) convertView.findViewById(R.id.newgroup_listitem_level);
			holdView.lastTalk=(TextView) convertView.findViewById(R.id.newgroup_listitem_lasttalk);
			holdView.marLine=(TextView) convertView.findViewById(R.id.newgroup_listitem_bottomline_mar);
			holdView.matchLine=(TextView) convertView.findViewById(R.id.newgroup_listitem_bottomline_match);
			convertView.setTag(holdView);
		}
		else {
			holdView=(HoldView) convertView.getTag();
		}
		Ftuan ftuan=list.get(position);
		Picasso.with(mContext).load(ftuan.getHeadface()).into(holdView.imageView);
		// For example, 12 current and 50 max members display as "12/50".
		holdView.number.setText(ftuan.getCurrMember()+"/"+ftuan.getMaxMember());
		holdView.title.setText(ftuan.getName());
		// The rank view is hidden on every row.
		holdView.groupRank.setVisibility(View.GONE);
		// The last row shows matchLine and hides marLine, and every other row does the reverse.
		// Both are set on each bind because a recycled view keeps its old visibility.
		if(position==list.size()-1){
			holdView.marLine.setVisibility(View.GONE);
			holdView.matchLine.setVisibility(View.VISIBLE);
		}else{
			holdView.marLine.setVisibility(View.VISIBLE);
			holdView.matchLine.setVisibility(View.GONE);
		}
		holdView.lastTalk.setText(ftuan.getDescrp());
		// Replaced on every bind so a recycled row opens the group at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,GroupInfoActivity.class);
				// The cast requires Ftuan to implement Serializable; otherwise it throws
				// ClassCastException when tapped.
				intent.putExtra("ftuan", (Serializable)list.get(position));
				intent.putExtra("ismember", false);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	class HoldView{
		ImageView imageView;
		TextView groupOwner,title,number,lastTalk,marLine,matchLine;
		StrokeTextView groupRank;
	}
}
