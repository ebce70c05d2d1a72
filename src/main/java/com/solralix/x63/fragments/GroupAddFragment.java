/*
 * Shows a pull-to-refresh grid of fans that can be invited to the fan group ftid, fetched in
 * batches by GetFansToInviteTask. The first batch uses offset "0". Later batches pass the id of
 * the last shown fan and replace the grid instead of extending it. Two broadcast receivers,
 * registered in onCreateView and unregistered in onDestroy, count selections made in the adapter
 * and reload after members are removed elsewhere. Only admins see the bottom bar.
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
import android.widget.Toast;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshGridView;
import com.solralix.x63.GroupMemberActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.adapter.GroupMemberAdapter;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.FanTuanMemberTask;

import java.util.ArrayList;

public class GroupAddFragment extends Fragment {

	PullToRefreshGridView refreshGridView;
	GridView gridView;
	GroupMemberAdapter groupAddAdapter;
	
	FanTuanMemberTask.GetFansToInviteTask fansToInviteTask;
	FanTuanMemberTask.InviteToFanTask inviteToFanTask;
	/**
	 * 当前选中的用户数量
	 */
	int memberSelected;
	/**
	 * 当前成员的角色
	 */
	int userState;
	
	String ftid;
	Ftuan ftuan;
	
	/**
	 * The bundle must already hold "ftuan"; userState and ftid are added to it so onCreateView can
	 * read all three from the arguments, also after recreation.
	 */
	public static GroupAddFragment newInstance(Bundle bundle,int userState,String ftid){
		GroupAddFragment groupAddFragment = new GroupAddFragment();
		bundle.putInt("userState", userState);
		bundle.putString("ftid", ftid);
		groupAddFragment.setArguments(bundle);
		groupAddFragment.userState = userState;
		groupAddFragment.ftid = ftid;
		groupAddFragment.ftuan = (Ftuan) bundle.getSerializable("ftuan");
		return groupAddFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_add, null);
		refreshGridView = (PullToRefreshGridView) view.findViewById(R.id.member_add_grid);
		gridView = refreshGridView.getRefreshableView();
		userState = getArguments().getInt("userState");
		ftid = getArguments().getString("ftid");
		ftuan = (Ftuan) getArguments().getSerializable("ftuan");
		groupAddAdapter = new GroupMemberAdapter(getActivity(),userState,GroupMemberAdapter.FROM_ADD);
		gridView.setAdapter(groupAddAdapter);
		// Started from onCreateView, so each new view loads the first batch from the start.
		getFirstInviters();
		
		
		if(userState != GroupMemberAdapter.USERSTATE_ADMIN){
			view.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}
		refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pulling asks for the batch after the last shown fan, whose id acts as the
				// cursor; with an empty grid nothing is requested.
				if(groupAddAdapter.getInfos().size() > 0 ){
					fansToInviteTask = new FanTuanMemberTask.GetFansToInviteTask(getActivity(), ftid, groupAddAdapter.getInfos().get(groupAddAdapter.getInfos().size()-1).getId(), 
									new FanTuanMemberTask.onGetFansListener() {
						
						@Override
						public void onGetFans(ArrayList<UserInfo> infos) {
							// A non-empty batch replaces the grid contents; an empty one keeps the
							// current fans and shows a no-more-data toast.
							if(infos.size() > 0){
								groupAddAdapter.setInfos(infos);
								groupAddAdapter.notifyDataSetChanged();
							}else{
								Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
							}
						}
					});
					fansToInviteTask.executeA(null,null);
				}
				// Called right after the task starts, so the indicator closes without waiting for
				// the response.
				refreshGridView.onRefreshComplete();
				
			}
		});
		// Registered on the activity, so the receivers stay active beyond the view until onDestroy
		// unregisters them.
		getActivity().registerReceiver(receiver, new IntentFilter(GroupMemberAdapter.ADD_MEMBER_SELECTED));
		getActivity().registerReceiver(delReceiver, new IntentFilter("hasdelmember"));
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(delReceiver);

	}

	BroadcastReceiver receiver  = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast moves the count by one. For example, two selections and one
			// deselection leave 1.
			if(intent.getBooleanExtra("isSelected", false)){
				memberSelected++;	
			}else{
				memberSelected--;
			}
		}
	};
	
	BroadcastReceiver delReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			//如果在设置成员管理里,有移除成员,则需要重新刷新邀请界面
			if(groupAddAdapter.getInfos() != null && groupAddAdapter.getInfos().size() != 0){
				getMoreInviter();
				// The activity-wide flag is cleared only when a reload was started.
				GroupMemberActivity.hasDelMember = false;
			}
		}
	};
	
	/**
	 * 获取下一批可邀请的粉丝，没有更多时从头重新获取
	 */
	private void getMoreInviter(){
		
		// A new batch replaces the grid, so earlier selections no longer apply and the count
		// restarts at zero.
		memberSelected = 0;
		// The caller must ensure the grid is non-empty, since the last fan's id is read here.
		fansToInviteTask = new FanTuanMemberTask.GetFansToInviteTask(getActivity(), ftid, groupAddAdapter.getInfos().get(groupAddAdapter.getInfos().size()-1).getId(), 
							new FanTuanMemberTask.onGetFansListener() {
			
			@Override
			public void onGetFans(ArrayList<UserInfo> infos) {
				if(infos.size() > 0){
					groupAddAdapter.setInfos(infos);
					groupAddAdapter.notifyDataSetChanged();
				}else{
					getFirstInviters();
				}
			}
		});
		fansToInviteTask.executeA(null,null);
	}

	/**
	 * Gets the first batch of fans to invite, from offset "0", and shows it even if it is empty.
	 */
	private void getFirstInviters(){
		fansToInviteTask = new FanTuanMemberTask.GetFansToInviteTask(getActivity(), ftid, "0", new FanTuanMemberTask.onGetFansListener() {
			
			@Override
			public void onGetFans(ArrayList<UserInfo> infos) {
				groupAddAdapter.setInfos(infos);
				groupAddAdapter.notifyDataSetChanged();
			}
		});
		fansToInviteTask.executeA(null,null);
	}

}
