/*
 * Lists followers who can be invited into a group, passed as the "ftuan" extra, in a
 * pull-to-refresh grid, and sends invitations for the ones the user selects. The first page is
 * requested with cursor "0". Later pages use the id of the last loaded user as the cursor, both on
 * pull-to-refresh and after a successful invite through getMoreInviter. Each non-empty page
 * replaces the adapter's list instead of being appended. The confirm button requires at least one
 * selection and free room in the group before it runs InviteToFanTask on the adapter's list.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshGridView;
import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.adapter.GroupMemberAdapter;
import com.solralix.x63.entity.Ftuan;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.FanTuanMemberTask;
import com.solralix.x63.http.task.FanTuanMemberTask.GetFansToInviteTask;
import com.solralix.x63.http.task.FanTuanMemberTask.InviteToFanTask;
import com.solralix.x63.http.task.FanTuanMemberTask.onGetFansListener;
import com.solralix.x63.http.task.FanTuanMemberTask.onInviteListener;

import java.util.ArrayList;

public class GroupMemberActivity extends AnalyticBaseFragmentActivity{

	TextView activityName;
	Ftuan ftuan;
	String ftid;
	GroupMemberAdapter groupAddAdapter;
	GridView gridView;
	/**
	 * Reassigned for every page request, so it always holds the most recent fetch.
	 */
	FanTuanMemberTask.GetFansToInviteTask fansToInviteTask;
	private TextView addOk;
	int witch = 0;
	/**
	 * Passed to the adapter together with the FROM_ADD mode.
	 */
	int userState = GroupMemberAdapter.USERSTATE_NORMAL;
	public final static String HASDELMEMBER ="hasdelmember";
	public static boolean hasDelMember = false;

	PullToRefreshGridView refreshGridView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.group_add);

		ftuan = (Ftuan) getIntent().getSerializableExtra("ftuan");
		// String form of the group id, used as the group argument of every task here.
		ftid = String.valueOf(ftuan.getId());


		refreshGridView = (PullToRefreshGridView) findViewById(R.id.member_add_grid);
		gridView = refreshGridView.getRefreshableView();
		addOk = (TextView) findViewById(R.id.add_ok);
		groupAddAdapter = new GroupMemberAdapter(this, userState, GroupMemberAdapter.FROM_ADD);
		gridView.setAdapter(groupAddAdapter);

		refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pages only when something is loaded, because the cursor is the id of the last
				// item in the current list.
				if(groupAddAdapter.getInfos().size() >0){
				    fansToInviteTask = new GetFansToInviteTask(GroupMemberActivity.this, ftid, groupAddAdapter.getInfos().get(groupAddAdapter.getInfos().size()-1).getId(), new onGetFansListener() {
						
						@Override
						public void onGetFans(ArrayList<UserInfo> infos) {
							// A non-empty page replaces the current list; an empty page keeps the
							// current list and shows no_more_data.
							if(infos.size()>0){
								groupAddAdapter.setInfos(infos);
								groupAddAdapter.notifyDataSetChanged();
							}else{
								Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
							}
						}
					});
					fansToInviteTask.executeA(null,null); 
				}
				// Called right after the task starts, not in its callback, so the refresh
				// indicator closes before the data arrives.
				refreshGridView.onRefreshComplete();
			}
		});
		// The first page is requested with cursor "0".
		fansToInviteTask = new GetFansToInviteTask(this, ftid, "0", new onGetFansListener() {

			@Override
			public void onGetFans(ArrayList<UserInfo> infos) {
				groupAddAdapter.setInfos(infos);
				groupAddAdapter.notifyDataSetChanged();
			}
		});
		fansToInviteTask.executeA(null,null);

		addOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!atLeastCheckedOne()){
					Toast.makeText(SolraLixDragonApp.app, R.string.at_least_selected_one, Toast.LENGTH_SHORT).show();
					return;
				}
				// Uses the member counts from the Intent's snapshot, so invitations are refused
				// when current members reach the maximum.
				if(ftuan.getCurrMember() >= ftuan.getMaxMember()){
					Toast.makeText(SolraLixDragonApp.app, R.string.group_member_full, Toast.LENGTH_LONG).show();
					return;
				}
				// Passes the whole list; the adapter's UserInfo objects carry the isSelected flags
				// that mark who is invited.
				inviteToFanTask = new InviteToFanTask(GroupMemberActivity.this, ftid, groupAddAdapter.getInfos(), new onInviteListener() {

					@Override
					public void onInvaite(int result) {
						// -1 means network failure, -2 a parse failure, 500 a server error, 450 no
						// permission, 401 a client error, and 200 success; other codes are
						// ignored.
						switch (result) {
						case -1:
							Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
							break;
						case -2:
							Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.parse_fail), Toast.LENGTH_SHORT).show();
							break;
						case 500:
							Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.server_exception), Toast.LENGTH_SHORT).show();
							break;
						case 450:
							Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_auth), Toast.LENGTH_SHORT).show();
							break;
						case 401:
							Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.client_exception), Toast.LENGTH_SHORT).show();
							break;
						case 200:
							Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.invite_success), Toast.LENGTH_SHORT).show();
							// After a successful invite, loads the next page so fresh candidates
							// are shown.
							getMoreInviter();
							break;

						default:
							break;
						}
					}
				});
				inviteToFanTask.executeA(null,null);
			}
		});
	}

	InviteToFanTask inviteToFanTask;
	/**
	 * Returns true as soon as one user is selected; a null or empty list gives false.
	 */
	boolean atLeastCheckedOne(){
		boolean empty = false;
		if(groupAddAdapter.getInfos() != null){
			for (UserInfo info : groupAddAdapter.getInfos()) {
				if(info.isSelected()){
					empty = true;
					break;
				}
			}
		}
		return empty;
	}

	private void getMoreInviter(){

			// Requests the page after the last loaded id. If that page is empty, it starts again
			// from cursor "0", so the grid shows the first page again.
			fansToInviteTask = new GetFansToInviteTask(this, ftid, groupAddAdapter.getInfos().get(groupAddAdapter.getInfos().size()-1).getId(), new onGetFansListener() {

				@Override
				public void onGetFans(ArrayList<UserInfo> infos) {
					if(infos.size()>0){
						groupAddAdapter.setInfos(infos);
						groupAddAdapter.notifyDataSetChanged();
					}else{
						fansToInviteTask = new GetFansToInviteTask(GroupMemberActivity.this, ftid, "0", new onGetFansListener() {

							@Override
							public void onGetFans(ArrayList<UserInfo> infos) {
								groupAddAdapter.setInfos(infos);
								groupAddAdapter.notifyDataSetChanged();
							}
						});
						fansToInviteTask.executeA(null,null);
					}
				}
			});
			fansToInviteTask.executeA(null,null);

	}

}
