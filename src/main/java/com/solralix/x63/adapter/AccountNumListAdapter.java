/*
 * List adapter that shows one row per account from the given list, with avatar, nickname, "ID:"
 * plus the id, and a switch label shown only when the account's active value is nonzero. Rows are
 * recycled through a holder kept in each view's tag.
 */
package com.solralix.x63.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.ShowUserInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AccountNumListAdapter extends BaseAdapter{
	private ArrayList<ShowUserInfo> accountNumEntitys;
	private LayoutInflater inflater = LayoutInflater.from(SolraLixDragonApp.app);
	public AccountNumListAdapter(ArrayList<ShowUserInfo> accountNumEntitys){
		// The list is kept by reference and getCount reads its current size; a null list makes
		// getCount throw.
		this.accountNumEntitys = accountNumEntitys;
	}
	@Override
	public int getCount() {
		return accountNumEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the ShowUserInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		ShowUserInfo showUserInfo = accountNumEntitys.get(position);
		if(convertView == null){
			holdView = new HoldView();
			convertView =  inflater.inflate(R.layout.accountnum_item, null);
			holdView.mAccountnum_icon = (ImageView)convertView.findViewById(R.id.accountnum_icon);
			holdView.mAccountnum_nickname = (TextView)convertView.findViewById(R.id.accountnum_nickname);
			holdView.mAccountnum_uid = (TextView)convertView.findViewById(R.id.accountnum_uid);
			holdView.mAccountNum_switchover = (TextView)convertView.findViewById(R.id.accountNum_switchover);
			convertView.setTag(holdView);
		}else{
			holdView = (HoldView)convertView.getTag();
		}
		// Active 0 hides the switch label, and any other value shows it. Both branches are needed
		// because a recycled view keeps its last visibility.
		if(showUserInfo.getActive()==0){
			holdView.mAccountNum_switchover.setVisibility(View.GONE);
		}else{
			holdView.mAccountNum_switchover.setVisibility(View.VISIBLE);
		}
		// Picasso shows the placeholder until the head image loads, and retargeting a recycled
		// ImageView replaces any earlier load for it.
		Picasso.with(SolraLixDragonApp.app).load(showUserInfo.getHeadimage()).placeholder(R.drawable.main_grouprank_leftunselect).into(holdView.mAccountnum_icon);
		holdView.mAccountnum_nickname.setText(showUserInfo.getNickname());
		// For id 1024 the label reads "ID:1024".
		holdView.mAccountnum_uid.setText("ID:"+showUserInfo.getId());
		return convertView;
	}
	class HoldView{
		ImageView mAccountnum_icon;
		TextView mAccountnum_nickname;
		TextView mAccountnum_uid;
		TextView mAccountNum_switchover;
	}

}
