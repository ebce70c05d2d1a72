/*
 * Shows a group's members in a pull-to-refresh grid so an admin can pick some and remove them. The
 * list loads when the view is created, and pulling the grid requests members again starting from
 * the last shown member's id. A broadcast receiver keeps memberSelected in step with broadcasts
 * carrying the adapter's DEL_MEMBER_SELECTED action, and a label shows that count. Confirming with
 * at least one member selected runs the remove task on the adapter's list. On success the count
 * resets, the list reloads, GroupMemberActivity.hasDelMember is set and a delete-member broadcast
 * is sent.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshGridView;
import com.solralix.x63.GroupMemberActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.adapter.GroupMemberAdapter;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.FanTuanMemberTask;
import com.solralix.x63.utils.Utils;

import java.util.ArrayList;

public class GroupDelFragment extends Fragment{
	String ftid;
	GridView gridView;
	ImageView selectOkButton;
	PullToRefreshGridView refreshGridView;
	GroupMemberAdapter groupDelAdapter;
	TextView selectedNum;
	/**
	 * Number of members currently picked. It starts at 0, is raised or lowered only by the
	 * receiver, and is reset to 0 after a successful removal.
	 */
	int memberSelected;
	FanTuanMemberTask.GetFTMembersTask ftMembersTask;
	FanTuanMemberTask.RemoveMemberTask removeMemberTask;
	

	/**
	 * ftid is kept in the arguments bundle so it survives recreation of the fragment.
	 */
	public static GroupDelFragment newInstance(Bundle aBundle, String ftid) {
		GroupDelFragment f = new GroupDelFragment();
		// A caller's bundle is reused so its other extras travel along with ftid, and a null one
		// is replaced by an empty Bundle.
		if (aBundle == null) {
			aBundle = new Bundle();
		}
		aBundle.putString("ftid", ftid);
		f.setArguments(aBundle);
		f.ftid = ftid;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null here, which newInstance guarantees, and this read wins
		// over any value set directly on the field.
		ftid = getArguments().getString("ftid");
		View view = inflater.inflate(R.layout.group_add, null);
		refreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.member_add_grid);
		gridView = refreshGridView.getRefreshableView();
		selectOkButton = (ImageView) view.findViewById(R.id.select_ok);
		selectedNum = (TextView) view.findViewById(R.id.selected_num);
		
		// Cleared on each view creation, so the flag only turns true after a removal succeeds
		// through this view.
		GroupMemberActivity.hasDelMember = false;
		
		// The "$" in the selected string is replaced by the count. For example, three selections
		// followed by one deselection show 2.
		selectedNum.setText(SolraLixDragonApp.app.getText(R.string.selected).toString().replace("$", String.valueOf(memberSelected)));

		groupDelAdapter = new GroupMemberAdapter(getActivity(), GroupMemberAdapter.USERSTATE_ADMIN, GroupMemberAdapter.FROM_DEL);
		gridView.setAdapter(groupDelAdapter);

		// The group_add layout is reused here, and the confirm button is pinned to the right edge
		// with a 10dp right margin converted to pixels.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectOkButton
				.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, Utils.dip2px(SolraLixDragonApp.app, 10), 0);
		selectOkButton.setLayoutParams(params);

		// The first load passes "0" where later loads pass the last shown member's id.
		ftMembersTask = new FanTuanMemberTask.GetFTMembersTask(
				getActivity(), ftid, "0",
				new FanTuanMemberTask.onGetMemberListener() {

					@Override
					public void onGetMembers(ArrayList<UserInfo> userInfos,
							int totalMembers) {

						groupDelAdapter.setInfos(userInfos);
						groupDelAdapter.notifyDataSetChanged();
					}
				}, 0);
		ftMembersTask.execute(new Void[] { null, null });

		refreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// With no members loaded there is no last id to page from, and get(size -
						// 1) would throw, so the refresh only closes the indicator.
						if (groupDelAdapter.getInfos().size() > 0) {
							
							ftMembersTask = new FanTuanMemberTask.GetFTMembersTask(getActivity(), ftid,
									groupDelAdapter.getInfos().get(groupDelAdapter.getInfos().size() - 1).getId(),
									new FanTuanMemberTask.onGetMemberListener() {

										@Override
										public void onGetMembers(
												ArrayList<UserInfo> userInfos,
												int totalMembers) {
											// An empty page leaves the current grid as it is and
											// tells the user there is no more data.
											if (userInfos.size() > 0) {
												groupDelAdapter.setInfos(userInfos);
												groupDelAdapter.notifyDataSetChanged();											
											} else {
												Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
											}

										}
									}, 0);
							ftMembersTask.execute(new Void[]{null, null});
						}

						// This runs as soon as execute is called, so the pull indicator closes
						// without waiting for the task's callback.
						refreshGridView.onRefreshComplete();
					}
				});

		selectOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected no request is sent, and a toast asks for a selection
				// instead.
				if (memberSelected > 0) {
					removeMemberTask = new FanTuanMemberTask.RemoveMemberTask(getActivity(), ftid, groupDelAdapter.getInfos(), new FanTuanMemberTask.onRemoveMemberListener() {
						
						@Override
						public void onRemoveMember(boolean success) {
							if (success) {
								Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.kick_success), Toast.LENGTH_SHORT).show();
								memberSelected = 0;
								GroupMemberActivity.hasDelMember = true;
								selectedNum.setText(SolraLixDragonApp.app.getText(R.string.selected).toString().replace("$", String.valueOf(0)));
								// After a kick the list is requested again from the last shown id,
								// and an empty answer falls back to a full reload from "0".
								ftMembersTask = new FanTuanMemberTask.GetFTMembersTask(
										getActivity(), ftid, groupDelAdapter.getInfos().get(groupDelAdapter.getInfos().size() - 1).getId(),
										new FanTuanMemberTask.onGetMemberListener() {

											@Override
											public void onGetMembers(
													ArrayList<UserInfo> userInfos,
													int totalMembers) {
												if (userInfos.size() > 0) {
													groupDelAdapter.setInfos(userInfos);
													groupDelAdapter.notifyDataSetChanged();	
												}else {
													ftMembersTask = new FanTuanMemberTask.GetFTMembersTask(
															getActivity(), ftid, "0",
															new FanTuanMemberTask.onGetMemberListener() {

																@Override
																public void onGetMembers(
																		ArrayList<UserInfo> userInfos,
																		int totalMembers) {

																	groupDelAdapter.setInfos(userInfos);
																	groupDelAdapter.notifyDataSetChanged();
																}
															}, 0);
													ftMembersTask.execute(new Void[] { null, null });
												}
												// Sent after either branch, so receivers learn of
												// the removal once the follow-up load has answered.
												Intent intent = new Intent("com.solralix.group.delmember.action");
												getActivity().sendBroadcast(intent);
											}
										}, 0);
								ftMembersTask.execute(new Void[]{null, null});
							}else {
								Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.kick_fail), Toast.LENGTH_SHORT).show();
							}
						}
					});
					removeMemberTask.execute(new Void[]{null, null});
				}else {
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.select_none), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		// Counts selections broadcast by the adapter, and is unregistered in onDestroy.
		getActivity().registerReceiver(receiver, new IntentFilter(GroupMemberAdapter.DEL_MEMBER_SELECTED));
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as a deselection. For example, two selections and one such
			// broadcast leave the count at 1.
			boolean selected = intent.getBooleanExtra("isSelected", false);
			if (selected) {
				memberSelected++;
			}else {
				memberSelected--;
			}
			selectedNum.setText(SolraLixDragonApp.app.getText(R.string.selected).toString().replace("$", String.valueOf(memberSelected)));
		}
	} ;
}
