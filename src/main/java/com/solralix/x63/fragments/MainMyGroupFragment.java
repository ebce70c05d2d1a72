/*
 * Lists the signed-in user's followed groups (MyGroup) followed by recommended apps (AppItem) in
 * one swipe-menu list. request loads both lists, drops any app whose id matches a followed group,
 * sorts followed groups by spData, moves locally pinned groups to the front and flattens
 * everything into mAll, which the adapter shows. The static counters topNum (pinned) and
 * myGroupNum (followed) let the click and menu handlers map a list position to an mAll index, so
 * every change to mAll must update them too. onResume loads with the local flag set, a pull loads
 * without it.
 */
package com.solralix.x63.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuHolder;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshSwipeListView;
import com.solralix.x63.FTangMainActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.MainSearchActivity;
import com.solralix.x63.R;
import com.solralix.x63.adapter.MainMyGroupAdapter;
import com.solralix.x63.data.TopGroupData;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.entity.AppItem;
import com.solralix.x63.entity.MyGroup;
import com.solralix.x63.http.task.AttentionTask;
import com.solralix.x63.http.task.GetFtuanListTask;
import com.solralix.x63.http.task.IconTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainMyGroupFragment extends Fragment {
	private PullToRefreshSwipeListView mExpandableListView;
	private SwipeMenuListView mListViews;
	private MainMyGroupAdapter mAdapter;
	private View mFootView;
	private AppDB mAppDB;
	
	/**
	 * Two lists from the last load: index 0 followed groups, index 1 recommended apps; mAll is
	 * their concatenation.
	 */
	private List<List<Object>> mList=new ArrayList<List<Object>>();
	private List<Object> mAll=new ArrayList<Object>();
	
	/**
	 * 全局变量置顶数量
	 */
	public static int topNum = 0;
	/**
	 * Static, so both counts are shared by every instance of this fragment and outlive its views.
	 */
	public static int myGroupNum = 0;
	
	public static MainMyGroupFragment instance(Context context){
		MainMyGroupFragment fragment = new MainMyGroupFragment();
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAppDB = AppDB.getInstance();
		View view=inflater.inflate(R.layout.main_mygroup, null);
		mExpandableListView=(PullToRefreshSwipeListView)view.findViewById(R.id.star_ftang_expandablelistview);
		mListViews = (SwipeMenuListView) mExpandableListView.getRefreshableView();
		mFootView=inflater.inflate(R.layout.ftang_group_footview, null);
		mListViews.addFooterView(mFootView);
		mFootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainSearchActivity.class);
				startActivity(intent);
			}
		});
		mAdapter=new MainMyGroupAdapter(getActivity(), mAll);
		mListViews.setAdapter(mAdapter);
		// mList keeps the last load across view recreation, so the footer shows at once on a
		// recreated view and stays hidden before the first load.
		if(mList.size()==0){
			mFootView.setVisibility(View.GONE);
		}else {
			mFootView.setVisibility(View.VISIBLE);
		}
		mExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				request(false);
			}
		});
		mListViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SwipeMenuListView listView = (SwipeMenuListView)parent;
				int hearderViewCount = listView.getHeaderViewsCount();
				// Positions assume one extra row before the followed groups and one between the
				// two sections: with one header and myGroupNum 3, position 1 opens search, 2 to 4
				// map to mAll 0 to 2, 5 does nothing, and 6 maps to mAll 3, the first app.
				if (position == hearderViewCount) {
					Intent intent = new Intent(getActivity(), MainSearchActivity.class);
					startActivity(intent);
				}else if(position <= myGroupNum+hearderViewCount && position >hearderViewCount){
					MyGroup group=(MyGroup)mAll.get(position-1-hearderViewCount);
					SolraLixDragonApp.initPreferences(group.getAppId(), group.getName(), group.getUrl());
					IconTask iconTask = new IconTask();
					iconTask.execute(group.getUrl());
					SwipeMenuLayout menuLayout = (SwipeMenuLayout)view;
					View v = menuLayout.getContentView();
					SwipeMenuHolder menuHolder = (SwipeMenuHolder) v.getTag();
					// The unread badge of the tapped row is hidden at once; notifyDataSetChanged
					// then rebinds the list.
					menuHolder.myUnreadCount.setVisibility(View.GONE);
					SolraLixDragonApp.switchApp(getActivity(), group.getAppId());
					mAdapter.notifyDataSetChanged();
				}else if(position > myGroupNum+1 + hearderViewCount) {
					AppItem group=(AppItem)mAll.get(position-2-hearderViewCount);
					SolraLixDragonApp.initPreferences(group.getId(), group.getName(), group.getHeadface());
					IconTask iconTask = new IconTask();
					iconTask.execute(group.getHeadface());
					SwipeMenuLayout menuLayout = (SwipeMenuLayout)view;
					View v = menuLayout.getContentView();
					SwipeMenuHolder menuHolder = (SwipeMenuHolder) v.getTag();
					menuHolder.myUnreadCount.setVisibility(View.GONE);
					SolraLixDragonApp.switchApp(getActivity(), group.getId());
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mListViews.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Copy of the position for the task callbacks below, whose own position parameter
				// would otherwise shadow it.
				final int posi = position;
				switch (index) {
				case 0:
					// Menu positions carry no header offset: with topNum 2, positions 1 and 2 are
					// the pinned groups at mAll 0 and 1.
					if (position <= topNum) {
						MyGroup group = (MyGroup)mAll.get(position-1);
						String userId = SolraLixDragonApp.user.getId();
						boolean isOk = mAppDB.deleteTopGroup(group.getAppId(), userId);
						if (isOk) {
							// topNum drops only if the pin record was deleted, but the row is
							// moved regardless.
							topNum--;
						}
						mAll.remove(position - 1);
						group.setTop(false);
						// An unpinned group goes to the end of the followed section, e.g. with
						// myGroupNum 4 it lands at mAll 3.
						mAll.add(myGroupNum -1, group);
						mAdapter.notifyDataSetChanged();
					}else if(position <= myGroupNum){
						MyGroup group = (MyGroup)mAll.get(position - 1);
						long index2 = mAppDB.insertTopGroup(group.getAppId(), SolraLixDragonApp.user.getId());
						if (index2 != -1) {
							topNum++;
						}
						mAll.remove(position -1);
						group.setTop(true);
						// A newly pinned group moves to index 0; topNum rises only if the database
						// insert did not return -1.
						mAll.add(0, group);
						mAdapter.notifyDataSetChanged();
					}else {
						AppItem appItem= (AppItem)mAll.get(position - 2);
						final AppItem appItem2 =  appItem;
						// Following a recommended app first goes through the login helper; on
						// success the followed group is placed just below the pinned ones and
						// counted in myGroupNum.
						LoginHelper.loginMain(getActivity(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new AttentionTask(0, posi-2, appItem2.getId(), new AttentionTask.AttentionCallback() {
									@Override
									public void onPostUnAttention(int position) {
										mAll.remove(posi - 2);
										mAdapter.notifyDataSetChanged();
									}
									@Override
									public void onPostAttention(MyGroup myGroup, int position) {
										mAll.remove(posi - 2);
										mAll.add(topNum, myGroup);
										myGroupNum ++;
										mAdapter.notifyDataSetChanged();
									}
								}).executeA(null,null);
							}
						});
					}
					break;
				// The second menu button unfollows; it casts to MyGroup, so it applies only to
				// rows in the followed section.
				case 1:
					MyGroup group = (MyGroup)mAll.get(position - 1);
					new AttentionTask(1, position-1, group.getAppId(), new AttentionTask.AttentionCallback() {
						@Override
						public void onPostUnAttention(int position) {
							// Unfollow also drops the local pin record if the group was pinned,
							// and decrements topNum.
							MyGroup group = (MyGroup)mAll.get(posi - 1);
							mAll.remove(posi - 1);
							if (posi <= topNum) {
								String userId = SolraLixDragonApp.user.getId();
								mAppDB.deleteTopGroup(group.getAppId(), userId);
								topNum--;
							}
							myGroupNum--;
							mAdapter.notifyDataSetChanged();
						}
						@Override
						public void onPostAttention(MyGroup myGroup, int position) {

						}
					}).executeA(null, null);
					break;
				default:
					break;
				}
			}
		});
		return view;
	}
	
	GetFtuanListTask mTask;
	private void request(boolean isLocal){
		mTask=new GetFtuanListTask(new GetFtuanListTask.GetGroupListCallback() {

			@Override
			public void onPostGroupList(List<List<Object>> groups) {
				// Both lists empty is treated as a failed load: a toast is shown and the displayed
				// lists stay as they were.
				if(groups.get(0).size()==0&&groups.get(1).size()==0){
					mExpandableListView.onRefreshComplete();
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}else {
					//list排重，去掉已关注列表中重复显示的热门星秀
					if(groups.get(0).size()!=0){
						for(int i=0;i<groups.get(0).size();i++){
							for(int j=0;j<groups.get(1).size();j++){
								if(((MyGroup)groups.get(0).get(i)).getAppId()==((AppItem)groups.get(1).get(j)).getId()){	
									groups.get(1).remove(j);
									// Stepping back after a removal keeps the next app from being
									// skipped when the list shifts left.
									j--;
								}
							}
						}
					}
					// The shared list held by FTangMainActivity is replaced with the freshly
					// loaded followed groups.
					FTangMainActivity.myFollowrGroups.clear();
					FTangMainActivity.myFollowrGroups.addAll(groups.get(0));
					// When nothing is followed, a local broadcast is sent with the update-discover
					// action.
					if(groups.get(0).size() == 0){
						Intent intent = new Intent("com.solralix.update.maindiscover.action");
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(SolraLixDragonApp.app);
						localBroadcastManager.sendBroadcast(intent);
					}
					//按spData从大到小对我的星秀进行排序
					Collections.sort(groups.get(0), new groupComparator());
					List<TopGroupData> datas;
					String userId = SolraLixDragonApp.user.getId();
					datas = mAppDB.getTopGroupByUid(userId);
					// Reset before counting, so topNum equals the number of stored pins still
					// present among the followed groups.
					topNum = 0;
					//循环遍历列表数据  将本地保存的置顶群组放置在最顶部
					for (int i = 0; i < datas.size(); i++) {
						for (int j = 0; j < groups.get(0).size(); j++) {
							if (datas.get(i).getAppId() == ((MyGroup) groups.get(0).get(j)).getAppId()) {
								topNum++;
								MyGroup myGroup = (MyGroup) groups.get(0).get(j);
								myGroup.setTop(true);
								groups.get(0).remove(j);
								groups.get(0).add(0, myGroup);
							}
						}
					}
					mExpandableListView.onRefreshComplete();
					mList.clear();
					mList.addAll(groups);
					mAll.clear();
					if (mList != null) {
						// myGroupNum counts all followed groups, pinned ones included; the apps
						// follow them in mAll.
						myGroupNum = mList.get(0).size();
					}else {
						myGroupNum = 0;
					}
					if(mList != null && mList.size()> 0 && mList.get(0) != null ){
						mAll.addAll(mList.get(0));
					}
					if(mList != null && mList.size() > 1 && mList.get(1) != null ){
						mAll.addAll(mList.get(1));
					}
					if(mList.size()==0){
						mFootView.setVisibility(View.GONE);
					}else {
						mFootView.setVisibility(View.VISIBLE);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		},false,isLocal);
		mTask.executeA(null,null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so pins and follows changed elsewhere are picked up when the
		// user returns.
		request(true);
	}
	
	
	private class groupComparator implements Comparator<Object>{

		@Override
		public int compare(Object lhs, Object rhs) {
			// Returns -1 when lhs has the larger or equal spData, so higher spData sorts first;
			// spData 9 comes before 5.
			return (((MyGroup)lhs).getSpData()>=((MyGroup)rhs).getSpData()?-1:1);
		}
		
	}
	
}
