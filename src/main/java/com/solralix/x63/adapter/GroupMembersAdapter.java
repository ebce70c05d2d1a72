package com.solralix.x63.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solralix.x63.entity.UserInfo;

import java.util.ArrayList;

/**
 * The group's member list as everyone sees it: DelGroupMemAdapter's rows (0 owner header, 1 the
 * owner, 2 members header, then the members) without the removal marks; a row tap goes to the
 * list's OnItemClickListener. It shows the caller's list itself, so refilling it and notifying
 * updates the rows.
 */
public class GroupMembersAdapter extends DelGroupMemAdapter {

	/**
	 * @param guid the id the members screen was opened with
	 * @param showLevels true shows each member's levels, false the time of their last message
	 */
	public GroupMembersAdapter(ArrayList<UserInfo> visitors, Context context, String guid, boolean showLevels) {
		super(context, showLevels ? 0 : 1);
		setInfos(visitors);
	}

	/**
	 * true shows levels, false the last message time.
	 */
	public void setWhichState(boolean showLevels) {
		mode = showLevels ? 0 : 1;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (position != 0 && position != 2) {
			((Holder) view.getTag()).isChoice.setVisibility(View.GONE);
			view.setOnClickListener(null);
			view.setClickable(false);
		}
		return view;
	}
}
