/*
 * Shows a fans ranking. The first three users of a first-page response fill a fixed header with
 * picture, name and score, and the rest fill a ListView through FansTopAdapter. request starts a
 * FansTopTask, and its callback passes the result to update: a showFoot of false replaces the list
 * and the header, and true appends a further page. The offset for more rows is the list size plus
 * the three header users. The scroll listener asks for it only when the last row is visible and no
 * task is running.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.StubActivity;
import com.solralix.x63.adapter.FansTopAdapter;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.FansEntity;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.http.task.FansTopTask;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FansTopFragment extends SquareBaseFragment {
	
	/**
	 * Creates the fragment without setting any arguments on it.
	 */
	public static FansTopFragment newInstance(Bundle bundle){
		FansTopFragment fragment = new FansTopFragment();
		return fragment;
	}
	
	/**
	 * Each time the fragment becomes visible it reloads from offset 0 as a first page, so the list
	 * and header are rebuilt rather than appended to.
	 */
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		if (visible) {
			request("0", false);
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	/**
	 * Users shown as list rows: every user after the first three of a first page, plus all users
	 * of later pages. The adapter is built on this same list, so notifyDataSetChanged picks up
	 * changes made here in place.
	 */
	private       List<UserInfo> itemUserInfos = new ArrayList<UserInfo>();
	private FansTopAdapter adapter;
	
	/**
	 * start is the row offset sent to FansTopTask, and showFoot tells update whether to append.
	 * The task is kept in a field so the scroll listener can check whether it is still running.
	 */
	private void request(String start, boolean showFoot){
		//请求网络
		task = new FansTopTask(start, new FansTopTask.FansCallback() {
			@Override
			public void postFans(FansEntity fEntity, boolean showFoot) {
				update(fEntity, showFoot);
			}
		}, showFoot, getActivity());
		task.executeA(null, null);
	}
	
	/**
	 * Last response received. It stays null until the first page arrives, which keeps the scroll
	 * listener from asking for more pages before then.
	 */
	FansEntity fansEntity;
	
	
	/**
	 * On a first page the list is cleared and takes users from index 3 on; for example, 10 users
	 * give 7 rows, and indices 0 to 2 go to the header. With 3 or fewer users the list stays empty
	 * and the loading footer stays. A later page appends every user it carries and drops the
	 * footer.
	 */
	private void update(FansEntity fEntity, boolean showFoot){
		fansEntity = fEntity;
		if (!showFoot) {    //非加载更多
			itemUserInfos.clear();
			if (fEntity.getUsers().size()>3) {
				itemUserInfos.addAll(fEntity.getUsers().subList(3, fEntity.getUsers().size()));
				fansListView.removeFooterView(footerView);
			}
			adapter.notifyDataSetChanged();
			updateHeader(fEntity.getUsers());
		}else {
			itemUserInfos.addAll(fEntity.getUsers());
			adapter.notifyDataSetChanged();
			fansListView.removeFooterView(footerView);
		}
 	}
	
	private ListView      fansListView;
	
	View footerView,header;
	
	/**
	 * The loading footer and the header are added before setAdapter, which older ListView versions
	 * require for header and footer views.
	 */
	public View onCreateView(LayoutInflater inflate, ViewGroup group, Bundle saveBundle){
		View view = inflate.inflate(R.layout.fans_list, null);
		fansListView = (ListView) view.findViewById(R.id.fans_top_list);
		
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
		((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText(SolraLixDragonApp.app.getString(R.string.loading_top_fans));
		fansListView.addFooterView(footerView);
		
		header = LayoutInflater.from(getActivity()).inflate(R.layout.fans_top_header, null);
		initHeader(header);
		fansListView.addHeaderView(header);
		adapter = new FansTopAdapter(itemUserInfos, getActivity());
		fansListView.setAdapter(adapter);
		
		fansListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					
					// The last position counts the header and footer, so this fires when scrolling
					// stops at the very bottom. The RUNNING check keeps a second request from
					// starting while one is in flight.
					if ((view.getCount()-1) == view.getLastVisiblePosition() && task.getStatus()!=AsyncTask.Status.RUNNING) {
 						if (fansEntity!=null) {
							// The offset counts the three header users, so with 7 rows the next
							// request starts at 10. No request starts at an offset of 90 or more.
							if (itemUserInfos.size()+3<90) {
								request(itemUserInfos.size()+3+"",true);
							}
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		return view;
	}
	
	
	private ImageView   firstImg,secondImg,thirdImg;
	private TextView    firstName,firstScore,
					    secondName,secondScore,
					    thirdName,thirdScore	;
	private void initHeader(View view){
		firstImg = (ImageView)view.findViewById(R.id.first_img);
		secondImg = (ImageView)view.findViewById(R.id.second_img);
		thirdImg = (ImageView)view.findViewById(R.id.third_img);
		
		firstName = (TextView)view.findViewById(R.id.first_name);
		firstScore = (TextView)view.findViewById(R.id.first_score);
		secondName = (TextView)view.findViewById(R.id.second_name);
		secondScore = (TextView)view.findViewById(R.id.second_score);
		thirdName = (TextView)view.findViewById(R.id.third_name);
		thirdScore = (TextView)view.findViewById(R.id.third_score);
		
		
		// Row heights follow the screen height; on a 1920-pixel-high screen the first row gets 640
		// pixels and the second 384.
		view.findViewById(R.id.first_row).getLayoutParams().height = SolraLixDragonApp.screenheight/3;
		view.findViewById(R.id.second_row).getLayoutParams().height = SolraLixDragonApp.screenheight/5;
		
	}
	
	/**
	 * Fills at most three header slots in rank order. With fewer users, the remaining slots keep
	 * whatever they showed before.
	 */
	private void updateHeader(List<UserInfo> uInfos){
		for (int i = 0; i < uInfos.size()&&i<3; i++) {
			if (i==0) {
				showHeaderItem(firstName, firstScore, firstImg, uInfos.get(i));
			}else if (i==1) {
				showHeaderItem(secondName, secondScore, secondImg, uInfos.get(i));
			}else if (i==2) {
				showHeaderItem(thirdName, thirdScore, thirdImg, uInfos.get(i));
			}
		}
	}
	
	private void showHeaderItem(TextView name, TextView score, ImageView img, final UserInfo uInfo){
		// The trimmed nickname is turned into a spannable by ParseMsgUtil and set with
		// BufferType.SPANNABLE so its spans are kept.
		SpannableStringBuilder nickName = ParseMsgUtil.convetToHtml(uInfo.getNickname().trim(), SolraLixDragonApp.app);
		name.setText(nickName, TextView.BufferType.SPANNABLE);
		score.setText(SolraLixDragonApp.app.getString(R.string.integration)+":"+uInfo.getScore());
		// Users whose vip value is 1 get a red name; every other value gives white.
		if (uInfo.getVip() == 1) {
			name.setTextColor(Color.RED);
		}else {
			name.setTextColor(Color.WHITE);
		}
		Picasso.with(SolraLixDragonApp.app)
		.load(uInfo.getHeadimage())
		.placeholder(R.drawable.loadingimage)
		.into(img);
		
		WidgetUtils.setUserGenderIcon(name, uInfo.getGender());
		// Tapping a header picture opens that user's home page in StubActivity, passing the id as
		// guid. CLEAR_TOP drops activities stacked above an existing StubActivity in the task.
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", uInfo.getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	private FansTopTask task;
	
	public void onPause() {
		super.onPause();
	};
	public void onResume() {
		super.onResume();
		// Redraws the rows from the current list each time the fragment resumes.
		adapter.notifyDataSetChanged();
	};
	public void onDestroy() {
		super.onDestroy();
	};


	@Override
	public void refresh() {
		// Reloads as a first page from offset 0, the same as when the fragment becomes visible.
		request("0", false);
	}
	@Override
	public void updateUI(boolean reload, boolean local) {
		
	}
}
