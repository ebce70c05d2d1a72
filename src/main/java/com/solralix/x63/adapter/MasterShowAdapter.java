/*
 * Shows a list of UserInfo avatars as squares one fifth of the screen width on each side, each
 * with a badge chosen from the user's rcode. The data comes only through setMasterList, which
 * keeps the list by reference and does not refresh the adapter, so the caller must call
 * notifyDataSetChanged afterwards. Tapping an avatar opens StubActivity to show HomepageFragment
 * for that user's id.
 */
package com.solralix.x63.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.fragments.HomepageFragment;
import com.squareup.picasso.Picasso;

public class MasterShowAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount is 0 until setMasterList is called.
	 */
	private ArrayList<UserInfo> masterList = new ArrayList<UserInfo>();

	Activity context;

	LayoutInflater inflater;

	public MasterShowAdapter(Activity context) {
		this.context = context;
		// The inflater is fetched once from the activity and reused for every row.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return masterList.size();
	}

	@Override
	public Object getItem(int position) {
		return masterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener set below captures this row's user.
		final UserInfo info = masterList.get(position);
		Holder holder;
		if(convertView == null){

			convertView = inflater.inflate(R.layout.master_show_item, null);
			holder = new Holder();
			holder.headView = (ImageView)convertView.findViewById(R.id.master_head);
			holder.icon = (ImageView) convertView.findViewById(R.id.task_man_icon);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.headView.getLayoutParams();
		// For example, a 1080-pixel-wide screen gives 216 by 216 avatars; the cast requires the
		// head view's parent to be a RelativeLayout.
		params.width = SolraLixDragonApp.screenwidth/5;
		params.height = SolraLixDragonApp.screenwidth/5;
		holder.headView.setLayoutParams(params);
		Picasso.with(SolraLixDragonApp.app).load(info.getHeadimage()).placeholder(R.drawable.loadingimage).into(holder.headView);
		holder.headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new  Intent(context,StubActivity.class);
				// The target reads the user id as "guid" from the "bundle" extra and the fragment
				// class from "fragmentclass"; FLAG_ACTIVITY_CLEAR_TOP is added to the launch.
				Bundle bundle = new Bundle();
				bundle.putString("guid", info.getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
		// rcode 1999 shows tuan_admin, 1100 shows home_task_man_icon, and any other value hides
		// the icon. Visibility is set on every bind because recycled views keep their previous
		// state.
		if(info.getRcode() == 1999 || info.getRcode() == 1100){
			holder.icon.setVisibility(View.VISIBLE);
			if(info.getRcode() == 1999){
				holder.icon.setImageResource(R.drawable.tuan_admin);
			}else{
				holder.icon.setImageResource(R.drawable.home_task_man_icon);
			}
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		return convertView;
	}

	class Holder{
		ImageView headView,icon;
	}
	/**
	 * Swaps the list without notifying, so nothing redraws until the caller refreshes the adapter.
	 */
	public void setMasterList(ArrayList<UserInfo> arrayList) {
		this.masterList = arrayList;
	}
	
	/**
	 * Returns the live list, so changes to it change what the adapter shows after the next
	 * refresh.
	 */
	public ArrayList<UserInfo> getMasterList(){
		return this.masterList;
	}
}
