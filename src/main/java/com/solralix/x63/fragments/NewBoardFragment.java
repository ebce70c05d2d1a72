/*
 * Shows one tab's timeline in a pull-to-refresh list under a header with a cover image, a round
 * avatar, a fan count and a sign-in panel. Pages load through the inherited GetPagesTask into the
 * inherited datas list. updateUI then regroups datas into d1s with TimeLineUtil and hands d1s to
 * TimeDataAdapter. A refresh restarts from id "0", and stopping at the end of the list asks for
 * the next page after the last item's id. Three receivers are registered in onCreate and removed
 * in onDestroy; they keep the list, the fan count and the sign panel in step with broadcasts.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solralix.widget.CustomItemView;
import com.solralix.x63.ContentActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.adapter.TimeDataAdapter;
import com.solralix.x63.data.Sign;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.ViewData;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.SignTask;
import com.solralix.x63.utils.TimeLineUtil;
import com.squareup.picasso.Picasso;

import java.util.Iterator;

import me.maxwin.view.XListView;

public class NewBoardFragment extends SquareBaseFragment{

	static final int LEFT_DIRECTION = 0;
	static final int RIGHT_DIRECTION = 1;
	public static String TAG="BoardFragment";
	private XListView xListView;
	private TimeDataAdapter adapter;
	private View headerView;
	private ImageView titleBgImage;
	private ImageView titleCircleImage;
	private WebTab webTab;
	private TextView fansNum;
	private String circleImageUrl;
	private String titleImageUrl;
	private int onActivityIndex;
	/**
	 * Grouped rows built from datas by groupData. The adapter is built on this instance, so the
	 * list is cleared and refilled in place rather than replaced.
	 */
	ArrayList<ViewData> d1s=new ArrayList<ViewData>();
	private View sign;
	private TextView signTxt;
	private TextView signStatus;
	private TextView signRank;
	SignTask mTask;
	
	/**
	 * Callback for SignTask. Only a status of 200 counts as success. On success it redraws the
	 * panel and copies the new sign count and rank into the shared user. It then sends the local
	 * sign broadcast, so every registered signReceiver redraws as well, including this one.
	 */
	SignTask.SignResult signResult=new SignTask.SignResult() {
		
		@Override
		public void signResult(Sign result) {
			if(result.getSignStatus()==200){
				setSign();
				SolraLixDragonApp.user.setLoved(true);
				SolraLixDragonApp.user.setLovedays(result.getLoveCount());
				SolraLixDragonApp.user.setLoveRank(result.getLoveRank());
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent("com.solralix.x63.signaction"));
			}
		}
	};
	
	

	/**
	 * The tab, the image URLs and the list index are copied from the bundle straight into fields,
	 * and the same bundle is kept as the arguments. The index is later sent in the refresh
	 * broadcast.
	 */
	public static NewBoardFragment newInstance(Bundle bundle){
		NewBoardFragment f = new NewBoardFragment();
		f.setArguments(bundle);
		f.webTab=(WebTab) bundle.getSerializable("webtab");
		f.circleImageUrl=bundle.getString("circleImageUrl");

		f.titleImageUrl=bundle.getString("titleImageUrl");
		f.onActivityIndex=bundle.getInt("index");
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the system recreates the fragment through the no-arg constructor, the fields set by
		// newInstance are empty, so webTab is null. In that case the values come back from the
		// state written in onSaveInstanceState. The index is not saved, so it stays 0 after
		// recreation.
		if(savedInstanceState!=null&&webTab==null){
			webTab=(WebTab) savedInstanceState.getSerializable("webtab");
			circleImageUrl=savedInstanceState.getString("circleImageUrl");
			titleImageUrl=savedInstanceState.getString("titleImageUrl");
		}

		// The first page, from id "0", is requested as soon as the fragment is created, before its
		// view exists.
		task = new GetPagesTask(webTab.getName(), "0", true,20,true);
		task.executeA(new Void[]{null,null});
		IntentFilter vFilter=new IntentFilter();
		vFilter.addAction("com.solralix.xingji.vertify.finish");
		// Each receiver registered here is unregistered in onDestroy. The first two go through the
		// activity and the sign receiver through LocalBroadcastManager, and each must be removed
		// through the same one.
		getActivity().registerReceiver(verifyReceiver, vFilter);
		getActivity().registerReceiver(fansNumReceiver, new IntentFilter("com.solralix.fansnum.action"));
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(signReceiver, new IntentFilter("com.solralix.x63.signaction"));
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState!=null){
			outState.putSerializable("webtab", webTab);
			outState.putString("circleImageUrl", circleImageUrl);
			outState.putString("titleImageUrl", titleImageUrl);
		}
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.new_board_frag, null);
		xListView=(XListView) v.findViewById(R.id.list);
		headerView=inflater.inflate(R.layout.time_line_header, null);
		// The header is added as not selectable, so it does not reach the item click listener, but
		// it still takes list position 0.
		xListView.addHeaderView(headerView,null,false);
		titleBgImage = (ImageView) headerView.findViewById(R.id.star_title_image);

		titleCircleImage=(ImageView) headerView.findViewById(R.id.center_img);
		fansNum=(TextView)headerView.findViewById(R.id.fans_num);
		sign=headerView.findViewById(R.id.go_sign);
		signTxt=(TextView)headerView.findViewById(R.id.sign_text);
		signStatus=(TextView)headerView.findViewById(R.id.sign_status);
		signRank=(TextView)headerView.findViewById(R.id.sign_num);


		sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The sign action below is passed to LoginHelper.login as its listener rather than
				// run directly.
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//签到
						if(SolraLixDragonApp.user.isLoved()){
							// If the user is already marked as signed, the sign web page opens in
							// RecommendActivity with the user id and token in its query. Otherwise
							// a SignTask is started, and it reports back to signResult.
							Intent intent=new Intent(getActivity(),RecommendActivity.class);
							intent.putExtra("url",Constants.SIGN_WEB_URL+"?appid="+Constants.PID+"&uid="+SolraLixDragonApp.user.getId()+"&token="+SolraLixDragonApp.token+"&pname="+Constants.PACKAGENAME);
							intent.putExtra("title", SolraLixDragonApp.app.getString(R.string.re_signin));
							startActivity(intent);
						}else {
							mTask=new SignTask(getActivity(), signResult);
							mTask.executeA(new Void[]{null,null});
						}
					}
				});

			}
		});
		// setSign writes into the sign views, so it can only run once they have been looked up
		// above.
		setSign();
		titleCircleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),UserListAcitvity.class);
				it.putExtra("from", "app_admins");
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				System.gc();

			}
		});

		// The fans_num string holds a "$var" marker that is replaced with the app-wide fan count.
		// fansNumReceiver repeats the same replacement on each update.
		fansNum.setText(getActivity().getString(R.string.fans_num).replace("$var", ""+SolraLixDragonApp.fansNum));

		if(!TextUtils.isEmpty(circleImageUrl)){
			Picasso.with(SolraLixDragonApp.app).load(circleImageUrl).placeholder(R.drawable.default_user).into(titleCircleImage);
		}
		if(!TextUtils.isEmpty(titleImageUrl)){
			Picasso.with(SolraLixDragonApp.app).load(titleImageUrl).placeholder(R.drawable.loadingimage).into(titleBgImage);
		}

		initListViewStyle();
		return v;
	}
	
	private void initListViewStyle(){

		adapter = new TimeDataAdapter(getActivity(), d1s, LEFT_DIRECTION);
		if(webTab!=null&&webTab.getTagtype()==4){
			adapter.setTagType(4);	
		}
		// More pages are requested by the scroll listener below, so the list's own pull-up loading
		// is off and only pull-down refresh is on.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				Log.i(TAG, "tag:"+webTab.getTagtype());
				// A refresh reloads from id "0". It also sends a local "refreshAction" broadcast
				// carrying this tab's index and a true clear flag, so the host can clear that
				// tab's top bubble.
				task=new GetPagesTask(webTab.getName(), "0",true);
				task.executeA(new Void[]{null,null});
				Intent intent=new Intent("refreshAction");
				intent.putExtra("clear.top.bubble.index", onActivityIndex);
				intent.putExtra("clear_top_bubble_key", true);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
			}

			@Override
			public void onLoadMore() {
			}
		});

		xListView.setAdapter(adapter);
		xListView.setSelector(android.R.color.transparent);
		xListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				// State 0 is the idle state, so the end-of-list check runs once, when scrolling
				// stops, rather than on every frame.
				if (scrollState == 0) { 
					int pos = xListView.getLastVisiblePosition();
					int total = xListView.getCount();
					int first = xListView.getFirstVisiblePosition();
					// The next page is requested only when three things hold: the list is scrolled
					// past its first rows, the last row is visible (with total 21, pos must be
					// 20), and no task is running. So one stop at the bottom starts at most one
					// load. The id of the last loaded item is the paging cursor.
					if(first>1&&pos==total-1&&task.getStatus()!=AsyncTask.Status.RUNNING){
						task=new GetPagesTask(webTab.getName(), datas.get(datas.size()-1).getId(), false,20,false);
						task.executeA(new Void[]{null,null});
					}
				} 

			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		xListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ContentActivity.class);
				StarPoint slm = null;
				// Rows come from the grouped d1s, so the list position does not line up with
				// datas. Instead, the CustomItemView carries its own index into datas, and that
				// entry is passed on as "slm".
				slm = datas.get(((CustomItemView)view).getIndex());
				intent.putExtra("slm", slm);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("clr");
		// Undoes the three registrations made in onCreate. A page task that is still running is
		// given the activity, cancelled and dropped.
		getActivity().unregisterReceiver(verifyReceiver);
		getActivity().unregisterReceiver(fansNumReceiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(signReceiver);
		if(task!=null&&task.getStatus()==AsyncTask.Status.RUNNING){
			task.setAct(getActivity());
			task.cancel(true);
			task=null;
		}
	}

	private void setSign(){
		// The label is had_signin or signin, and the count shows getLovedays. The rank is shown as
		// a number only from 1 to 999; 0 or anything above 999 shows the thounand_rank_hint text
		// instead. For example, rank 12 shows the symbol plus "12", and rank 1500 shows the symbol
		// plus the hint.
		if(SolraLixDragonApp.user.isLoved()){
			signTxt.setText(R.string.had_signin);
			
			signStatus.setText(String.valueOf(SolraLixDragonApp.user.getLovedays()));
			// This text is always replaced by the rank check just below.
			signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol)+SolraLixDragonApp.user.getLoveRank());
			//签到榜排名未上榜
			if(SolraLixDragonApp.user.getLoveRank()==0||SolraLixDragonApp.user.getLoveRank()>999){
				signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol)+SolraLixDragonApp.app.getString(R.string.thounand_rank_hint));
			}else signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol)+SolraLixDragonApp.user.getLoveRank());
			
		}else {

			signTxt.setText(R.string.signin);
			signStatus.setText(String.valueOf(SolraLixDragonApp.user.getLovedays()));
			//签到榜排名未上榜
			if(SolraLixDragonApp.user.getLoveRank()>=1&&SolraLixDragonApp.user.getLoveRank()<=999){
				signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol)+SolraLixDragonApp.user.getLoveRank());
			}else signRank.setText(SolraLixDragonApp.app.getString(R.string.signin_rank_symbol)+SolraLixDragonApp.app.getString(R.string.thounand_rank_hint));
		}
	}
	
	@Override
	public void updateUI(boolean reload,boolean local) {

		// Rebuilds the grouped rows from datas, then ends the pull-to-refresh animation.
		groupData();
		xListView.stopRefresh();
	}
	
	/**
	 * 时间排序的关键操作--》对现有数据分解成路线图要求的集合
	 * 
	 */
	private void groupData(){
		// d1s is emptied first so that the grouping fills it from nothing before the adapter is
		// reset with it.
		d1s.clear();
		TimeLineUtil.groupData(datas, d1s, webTab.getName());
		adapter.resetData(d1s);
	}
	
	private BroadcastReceiver verifyReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only a broadcast with flag true removes anything. Every entry in datas whose id
			// equals spid is removed through the iterator, which keeps the loop valid, and the
			// rows are regrouped after each removal.
			if(intent.getBooleanExtra("flag", false)){
				String spid=intent.getStringExtra("spid");
				Iterator<StarPoint> iter=datas.iterator();
				while(iter.hasNext()){
					if(iter.next().getId().equals(spid)){
						iter.remove();
						groupData();
					}
				}
			}
		}
	}; 

	private BroadcastReceiver fansNumReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			// Rebuilds the fan text from the current app-wide count, the same way onCreateView
			// does.
			fansNum.setText((SolraLixDragonApp.app.getString(R.string.fans_num).replace("$var", ""+SolraLixDragonApp.fansNum)));
		};
	};

	/**
	 * Redraws the sign panel whenever the local sign broadcast sent by signResult arrives.
	 */
	private BroadcastReceiver signReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setSign();
		}
	};

	@Override
	public void refresh() {
		Log.i(TAG, "tag:"+webTab.getTagtype());
		task=new GetPagesTask(webTab.getName(), "0",true);
		task.executeA(new Void[]{null,null});
		
	}
}
