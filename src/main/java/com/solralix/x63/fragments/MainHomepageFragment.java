/*
 * Shows one user's home page as a pull-to-refresh list. A header that cannot be selected holds the
 * profile: nickname, id, follow and fan counts, avatar and background. The rows are the groups
 * that user follows. onCreateView reads guid and the "main" flag from the arguments, builds the
 * header and adapter, then starts two independent tasks: getUserInfo fills the header through
 * setUserInfo, and request replaces the shared list with the followed groups. A pull reruns only
 * request, so the header is loaded once per created view.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.ChatActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.PersonalInformationActivity;
import com.solralix.x63.R;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.MyGroup;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.http.task.FollowsAppListTask;
import com.solralix.x63.http.task.IconTask;
import com.solralix.x63.http.task.UserInfoTask;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * app主页
 * @ClassName:MainHomepageFragment
 */
public class MainHomepageFragment extends Fragment{
	private PullToRefreshListView refreshView;
	private ListView listView;
	MyGroupListAdapter adapter;
	/**
	 * Rows of the group list, replaced wholesale by request's callback and read by
	 * MyGroupListAdapter; getView casts every element to MyGroup, so nothing else may be put here.
	 */
	private List<Object> list=new ArrayList<Object>();
	/**
	 * User whose page is shown; passed to both tasks and to the follow and fan list screens, and
	 * compared in setUserInfo with the signed-in user's id.
	 */
	private String guid="";
	private FollowsAppListTask mTask;
	private View headerView;
	private TextView fansCount;//粉丝
	private TextView followCount;//关注
	private TextView idView;//id
	private ImageView headface;//头像
	private ImageView background;//背景
	private TextView titleView;
	private View followLayout;
	private TextView group_hint;
	View letterView;
	private View fansLayout;
	/**
	 * When true, onCreateView makes the title bar visible.
	 */
	private boolean mainApp;
	
	/**
	 * No-argument constructor lets the system recreate the fragment; state then comes only from
	 * the arguments, which onCreateView reads.
	 */
	public MainHomepageFragment() {}
	
	/**
	 * Reads the target user's guid and whether the title bar is shown; a missing "guid" key leaves
	 * guid null. The bundle is kept as the arguments, from which onCreateView reads both again
	 * after a restore.
	 */
	public MainHomepageFragment (Bundle bundle) {
		setArguments(bundle);
		guid = bundle.getString("guid");
		mainApp = bundle.getBoolean("main");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.main_homepage, null);
		// Read again from the arguments so both values survive recreation through the no-argument
		// constructor; arguments must therefore be set before the view is created.
		guid = getArguments().getString("guid");
		mainApp = getArguments().getBoolean("main");
		if (mainApp) {
			view.findViewById(R.id.main_title).setVisibility(View.VISIBLE);
		}
		letterView = view.findViewById(R.id.private_letter);
		titleView = (TextView)view.findViewById(R.id.title);
		refreshView =(PullToRefreshListView)view.findViewById(R.id.listview);
		// Only the group list is reloaded on pull; the profile header is not fetched again.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request();
			}
		});
		listView=refreshView.getRefreshableView();
		headerView = inflater.inflate(R.layout.main_app_homepage_header, null);
		// Added before setAdapter and marked not selectable, so the profile header scrolls with
		// the rows but does not act as an item.
		listView.addHeaderView(headerView,null,false);
		initHeader();
		adapter=new MyGroupListAdapter();		
		listView.setAdapter(adapter);
		// Both tasks run independently; either callback may arrive first, and each calls
		// onRefreshComplete on its own terms.
		getUserInfo();
		request();
		return view;
	}
	
	
	/**
	 * 初始化view
	 */
	private void initHeader() {
		fansCount = (TextView) headerView.findViewById(R.id.user_fans_count);
		followCount = (TextView) headerView.findViewById(R.id.user_follow_count);
		idView = (TextView) headerView.findViewById(R.id.user_id);
		headface = (ImageView) headerView.findViewById(R.id.user_img);
		background = (ImageView) headerView.findViewById(R.id.background_image);
		group_hint = (TextView) headerView.findViewById(R.id.group_hint);
		followLayout = headerView.findViewById(R.id.follow_layout);
		fansLayout = headerView.findViewById(R.id.fans_layout);
	}
	/**
	 * 填充数据
	 * @param userInfo
	 */
	private void setUserInfo(final ShowUserInfo userInfo){
		titleView.setText(userInfo.getNickname());
		WidgetUtils.setUserGenderIcon(titleView, userInfo.getGender());
		// Counts are shown with the human unit string appended, e.g. 12 follows become "12" plus
		// that string.
		followCount.setText(userInfo.getFollow()+SolraLixDragonApp.app.getString(R.string.human));
		idView.setText(userInfo.getId());
		fansCount.setText(String.valueOf(userInfo.getFuns())+SolraLixDragonApp.app.getString(R.string.human));
		Picasso.with(SolraLixDragonApp.app).load(userInfo.getHeadimage()).placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {
			
			@Override
			public String key() {
				return "";
			}
			
			@Override
			public Bitmap transform(Bitmap source) {
				// Picasso expects the source to be recycled when a transformation returns a
				// different bitmap, so the rounded copy is returned and the input released.
				Bitmap bmp=SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
				if (source != null)source.recycle();
				return bmp;
			}
		}).into(headface);
		Picasso.with(SolraLixDragonApp.app).load(userInfo.getBackpic()).placeholder(R.drawable.default_home_bg).into(background);
		headface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PersonalInformationActivity.class);
				intent.putExtra("userinfo",userInfo);
				intent.putExtra("main_app", true);
				startActivity(intent);
			}});
		// Follow list and fan list open the same screen, told apart by from "follow"/type 0 versus
		// from "follow_me"/type 1, both for the shown guid.
		followLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent fans=new Intent(getActivity(), UserListAcitvity.class);
				fans.putExtra("from", "follow");
				fans.putExtra("type", 0);
				fans.putExtra("guid", guid);
				fans.putExtra("main_app", true);
				startActivity(fans);
			}
		});
		
		
		fansLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent fans=new Intent(getActivity(), UserListAcitvity.class);
				fans.putExtra("from", "follow_me");
				fans.putExtra("type", 1);
				fans.putExtra("guid", guid);
				fans.putExtra("main_app", true);
				startActivity(fans);
			}
		});
		
		// The private message entry appears only on another user's page; guid must be non-null
		// here, which a bundle without "guid" would break.
		if(!guid.equals(SolraLixDragonApp.user.getId())){
			letterView.setVisibility(View.VISIBLE);
			letterView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent2 =new Intent(getActivity(), ChatActivity.class);
					intent2.putExtra("main_app", true);
					intent2.putExtra("userinfo", userInfo);
					getActivity().startActivity(intent2);
				}
			});
		}
	}

	/**
	 * Adapter over the shared list; item ids are just positions, so they change whenever the list
	 * is replaced.
	 */
	class MyGroupListAdapter extends BaseAdapter{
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled; the Holder stored as the tag avoids repeated view lookups on
			// rebind.
			if (convertView==null) {
				convertView=LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.my_group_list_item, null);
				holder=new Holder();
				holder.ftuanName=(TextView)convertView.findViewById(R.id.ftang_hotgroup_title);
				holder.memberCount=(TextView)convertView.findViewById(R.id.ftang_hotgroup_fans);
				holder.groupImage=(ImageView)convertView.findViewById(R.id.ftang_hotgroup_image);
				convertView.setTag(holder);
			}else {
				holder=(Holder)convertView.getTag();
			}
			
			final MyGroup group =(MyGroup) list.get(position);
			holder.ftuanName.setText(group.getName());			
			// The member count replaces ":$var" in the resource string, e.g. a group with 12
			// members turns ":$var" into ": 12".
			holder.memberCount.setText(SolraLixDragonApp.app.getString(R.string.search_membernum).replace(":$var", ": "+String.valueOf(group.getMember())));
			Picasso.with(SolraLixDragonApp.app).load(group.getUrl()).into(holder.groupImage);

			// Listener is set on every bind so a recycled row opens the group now bound to it, not
			// the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Group preferences are stored and the icon task started before switching, so
					// the target app starts with this group's name and image.
					SolraLixDragonApp.initPreferences(group.getAppId(), group.getName(), group.getUrl());
					IconTask iconTask = new IconTask();
					iconTask.execute(group.getUrl());
					SolraLixDragonApp.switchApp(getActivity(), group.getAppId());
				}
			});
			return convertView;
		}
			
	}

	class Holder{
		TextView ftuanName;//圈子名字
		TextView memberCount;//圈子人数
		ImageView groupImage;//圈子的图片
	}
	
	
	
	/**
	 * Each call builds a new task; the callback stops the refresh indicator and replaces the whole
	 * list rather than appending.
	 */
	private void request(){
		mTask=new FollowsAppListTask(guid, new FollowsAppListTask.GetFollowedAppsCallback() {
			@Override
			public void onPostFollowedApps(List<MyGroup> groups) {
				if (groups.size() == 0) {
					// An empty result only sets the hint text; the list is still cleared below.
					group_hint.setText(R.string.not_add_group);
				}
				refreshView.onRefreshComplete();
				list.clear();
				list.addAll(groups);				
				adapter.notifyDataSetChanged();
			}
		});
		mTask.executeA(null, null);
	}
	
	UserInfoTask userInfoTask;
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(){
		userInfoTask =  new UserInfoTask(0, new UserInfoTask.UserCallBack() {
			
			@Override
			public void getUser(ShowUserInfo user) {				
				// The refresh indicator is stopped here only when the loaded profile is the
				// signed-in user's own; a null result leaves the header unchanged.
				if(user!=null&&user.getId().equalsIgnoreCase(SolraLixDragonApp.user.getId())){
					refreshView.onRefreshComplete();
				}
				if (user != null) {
					setUserInfo(user);
				}
			}
		}, true);
		userInfoTask.executeA(guid);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
