/*
 * Shows one user's profile page: a header of profile data filled from a UserInfoTask result, above
 * a pull-to-refresh expandable list of day entries loaded page by page through GetHomeDaysTask.
 * onCreate reads guid and starts the profile request, while onCreateView builds the views,
 * attaches the header and asks for the first day page. fillHeaderViews picks its branches by
 * whether guid is the logged-in user's id and by the VIP flag. For VIP profiles with more than one
 * album image, a Handler-driven runnable rotates album pictures across up to three image views.
 * Two local broadcast receivers reload data on update events and upload a chosen background image,
 * and the lifecycle methods cancel running tasks and stop the rotation.
 */
package com.solralix.x63.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.mila.ui.MiLaUtil;
import com.solralix.service.UploadFileThread;
import com.solralix.widget.RoundAngleImageView;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.solralix.widget.pulltorefresh.library.PullToRefreshExpandableListView;
import com.solralix.x63.Analytics.Analytic;
import com.solralix.x63.ChatActivity;
import com.solralix.x63.FavActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.LoginHelper;
import com.solralix.x63.PersonalInformationActivity;
import com.solralix.x63.R;
import com.solralix.x63.RecommendActivity;
import com.solralix.x63.StubActivity;
import com.solralix.x63.UploadImageActivity;
import com.solralix.x63.UserAlbumsActivity;
import com.solralix.x63.UserListAcitvity;
import com.solralix.x63.adapter.ExpandableHomepageAdapter;
import com.solralix.x63.emoji.ParseMsgUtil;
import com.solralix.x63.entity.Day;
import com.solralix.x63.entity.DayStarPoints;
import com.solralix.x63.entity.GameEntity;
import com.solralix.x63.entity.SampleFollowed;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.entity.UserInfo;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.FollowedTask;
import com.solralix.x63.http.task.FollowedTask.FollowCallback;
import com.solralix.x63.http.task.GetHomeDaysTask;
import com.solralix.x63.http.task.GetHomeDaysTask.GetDaysCallBack;
import com.solralix.x63.http.task.UserForbidTask;
import com.solralix.x63.http.task.UserInfoTask;
import com.solralix.x63.http.task.UserInfoTask.UserCallBack;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.WidgetUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Fragment for one profile id; its header views and list state are shared by the network
 * callbacks, the receivers and the rotation runnable, all of which write to them.
 */
public class HomepageFragment extends Fragment{

	/**
	 * Local broadcast action heard by updateUserInfo; an "update_list" extra equal to
	 * "update_list" reloads the day list, and any other intent reloads the header.
	 */
	public static final String UPDATE_ACTION = "com.solralix.update.action";
	/**
	 * Compared with equals in many places below, so a null value would throw there; it must come
	 * from the "guid" argument.
	 */
	String guid;
	
	public HomepageFragment(Bundle bundle) {
		// guid is the id of the profile shown. Most checks compare it to the logged-in user's id.
		// The bundle is kept as the arguments, from which onCreate reads guid after a restore.
		setArguments(bundle);
		guid = bundle.getString("guid");
	}

	/**
	 * No-argument constructor for when the framework recreates the fragment; guid is then filled
	 * from the arguments in onCreate.
	 */
	public HomepageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads guid again so it is set whichever constructor ran; getArguments must be non-null,
		// so the fragment always needs a bundle.
		guid = getArguments().getString("guid");
		Analytic.onAnalyticEvent("VisitUserHomePage");
		// The callback writes to refreshableView and the header views, so it relies on the result
		// arriving after onCreateView has looked them up.
		getUserInfo();
	}

	/**
	 * Requests the profile for guid with type 0 and hands the result to fillHeaderViews. The
	 * refresh indicator is closed here only for the logged-in user's own profile, which matches
	 * onRefresh: it refetches the profile only on one's own page.
	 */
	private void getUserInfo() {
		userInfoTask = new UserInfoTask(0, new UserCallBack() {
			@Override
			public void getUser(ShowUserInfo userInfo) {
				// The null check comes first so getId is never called on a missing result; a null
				// result still goes on to fillHeaderViews, which then leaves the header as it is.
				if (userInfo != null && userInfo.getId().equalsIgnoreCase(SolraLixDragonApp.user.getId())) {
					refreshableView.onRefreshComplete();
				}
				fillHeaderViews(userInfo);
			}
		},false);
		userInfoTask.executeA(guid);
	}

	/**
	 * start is the offset into the day list as text: "0" for the first page, datas.size() for the
	 * next one. reload true makes setDays clear datas before appending. task is kept so the scroll
	 * listener can skip a new request while one is running.
	 */
	private void getDays(String start, boolean reload) {
		task = new GetHomeDaysTask(getActivity(), guid, start, reload, new GetDaysCallBack() {
			@Override
			public void getDays(Day day, boolean reload) {
				setDays(day,reload);
				// Closes the pull indicator after every page, whether the page came from a pull, a
				// scroll or the first load.
				refreshableView.onRefreshComplete();
			}
		});
		task.executeA(null, null);
	}

	PullToRefreshExpandableListView refreshableView;
	ExpandableListView userListView;

	ExpandableHomepageAdapter homeAdapter;
	/**
	 * List handed to homeAdapter; setDays appends to it and then notifies the adapter. Its size is
	 * also the offset of the next page.
	 */
	private List<DayStarPoints> datas = new ArrayList<DayStarPoints>();
	/**
	 * Copied from the profile's visitor list and read by position in the avatar click listeners
	 * built by showVisitors.
	 */
	private List<UserInfo> visitors = new ArrayList<UserInfo>();
	/**
	 * hasFollowed mirrors the follow state shown on the button. FollowListener uses it to choose
	 * request type 1 or 0 and flips it after a successful request.
	 */
	boolean hasFollowed=false,followedEachother = false;
	View publishView;
	private GetHomeDaysTask task;
	/**
	 * Last page result; its getTotal bounds paging, so scrolling loads more only while datas holds
	 * fewer entries than the total.
	 */
	private Day day;

	ImageView headFace,background,taskManIcon,adminIcon,noImage,vipIcon;
	View bottomView;
	private TextView groupCount,photoCount,fansCount,followCount,favCount,follow,balance,sign;
	private TextView letterView,openVip,nickName,id,score,money;
	private TextView level;
	View idVipIcon;
	private TextView recharge;
	private TextView extendVip;
	private TextView becomeVipTxt;
	ImageView vipLevel;
	private TextView moneyRank;
	private View vipSecALbumsLayout;
	private ImageView imageView1;
	private ImageView imageView2;

	ImageView userGender;
	private UserInfoTask userInfoTask;
	private View gameContainer;
	LinearLayout gameLayout,visitorLayout;

	/**
	 * Up to three rotation groups built by update, added in the order background, imageView1,
	 * imageView2; albumbPlay maps group index 0, 1 and 2 to those same views.
	 */
	private List<VipImageView> vipImages = new ArrayList<HomepageFragment.VipImageView>();

	View moneyLayout,levelLayout,signLayout,forbidView;
	private TextView forbidText;
	
	/**
	 * Forbid duration in days chosen in the dialog: 3, 7, or 0 for the forever entry. forbid
	 * resets it to 3 after every result, which matches the dialog's default selection.
	 */
	int disday = 3;
	/**
	 * Fade-in animation, loaded once on the first successful image load and reused after that.
	 */
	Animation anim = null;
	/**
	 * ipos is the current group in vipImages and jpos the url index within that group; onResume
	 * and update reset both to zero.
	 */
	int ipos = 0,jpos = 0;
	// Cycles through the VIP album images, switching every 8 seconds
	Runnable albumbPlay = new Runnable() {
		public void run() {
			if(vipImages.size()==0)return;
			// With several groups, jpos walks the current group and, when it wraps, moves to the
			// next group. For 9 images (three groups of 3), the step after (0,2) is (1,0), and
			// after (2,2) ipos reaches 3 and returns to 0.
			if(vipImages.size()>1){
				jpos++;
				if(jpos==vipImages.get(ipos).urls.size()){
					jpos = 0;
					ipos++;
					// Also returns to group 0 when the next group holds a single url. For 4 images
					// the groups hold 2, 1 and 1 urls, so after (0,1) ipos would become 1, sees
					// size 1 and resets, and only the background cycles.
					if(ipos==vipImages.size()||vipImages.get(ipos).urls.size()==1){
						ipos = 0;
					}
				}
			}else{
				jpos++;
				if(jpos==vipImages.get(ipos).urls.size()){
					jpos=0;
				}
			}
			// Chooses the target view by group index, in the order in which update adds the
			// groups.
			if(ipos==0){
				setAnimImage(background);
			}
			if(ipos==1){
				setAnimImage(imageView1);
			}
			if(ipos==2){
				setAnimImage(imageView2);
			}
			// Reposts itself, so the rotation continues until onPause, onDestroyView or update
			// removes it; an empty vipImages returns above without reposting, which ends the loop.
			mHandler.postDelayed(this, 8000);
		}
	};
	/**
	 * Pairs a target view with its list of album urls; setAnimImage takes the view from ipos
	 * rather than from imageView.
	 */
	class VipImageView{
		ImageView imageView;
		List<String> urls = new ArrayList<String>();
	}
	/**
	 * Reacts only when the page shows the logged-in user, since only then can that user's updates
	 * change it.
	 */
	BroadcastReceiver updateUserInfo = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(guid.equals(SolraLixDragonApp.user.getId())){
				String updata_text = intent.getStringExtra("update_list");
				if(updata_text != null && updata_text.equals("update_list")){
					getDays("0",true);
				}else{
					getUserInfo();
				}
			}
		}
	};

	/**
	 * Bound to the looper of the thread that creates the fragment; albumbPlay runs there.
	 */
	Handler mHandler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Registered on the app-wide LocalBroadcastManager here and unregistered in onDestroy, not
		// in onDestroyView.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateUserInfo, new IntentFilter(UPDATE_ACTION));
		View view = inflater.inflate(R.layout.homepage_fragment, null);
		publishView = view.findViewById(R.id.publish_picture);
		publishView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		refreshableView = (PullToRefreshExpandableListView) view.findViewById(R.id.homepage_list);
		// A pull reloads the first page with reload true, so the old entries are replaced. The
		// profile is fetched again only on one's own page.
		refreshableView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDays("0",true);
				if(guid.equals(SolraLixDragonApp.user.getId())){
					getUserInfo();
				}
			}
		});
		userListView = refreshableView.getRefreshableView();
		letterView = (TextView) view.findViewById(R.id.private_letter);
		openVip = (TextView) view.findViewById(R.id.open_vip);
		nickName = (TextView) view.findViewById(R.id.home_title);
		userGender = (ImageView) view.findViewById(R.id.user_gender);
		bottomView = view.findViewById(R.id.home_bottom_layout);
		// header must be set before findHeaderView, which looks up every header view inside it.
		header = inflater.inflate(R.layout.homepage_header, null);
		findHeaderView();
		// The header is added before setAdapter, because older platform versions accept list
		// headers only before an adapter is set.
		userListView.addHeaderView(header);
		homeAdapter = new ExpandableHomepageAdapter(getActivity(),datas);
		
		
		userListView.setAdapter(homeAdapter);
		// First page with reload false, since datas starts empty. This call also sets task before
		// the scroll listener below can read it.
		getDays("0",false);
		userListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Load the next page once the last item is visible
					if (view.getCount()-1 == view.getLastVisiblePosition() && task.getStatus() != Status.RUNNING 
							&& day != null && datas.size() < day.getTotal()) {
						getDays(String.valueOf(datas.size()), false);
					}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Expands the groups present now; setDays expands again after each page, because new
		// groups arrive collapsed.
		expandGroup();

		// Receives the picked background image; this registration is paired with the unregister
		// call in onDestroyView.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(uploadReceiver, new IntentFilter("com.solralix.chat.image.send"));
		
		return view;
	}

	View header;
	/**
	 * Caches the header's views. idVipIcon shares the open_vip id with openVip, but it is looked
	 * up in the separately inflated header, so the two fields refer to different views.
	 */
	private void findHeaderView() {
		taskManIcon = (ImageView) header.findViewById(R.id.task_man_icon);
		forbidView = header.findViewById(R.id.user_forbid_layout);
		forbidText = (TextView) header.findViewById(R.id.user_forbid_text);
		headFace = (ImageView) header.findViewById(R.id.user_img);
		background = (ImageView) header.findViewById(R.id.background_image);
		vipSecALbumsLayout = header.findViewById(R.id.vip_albums_layout);
		imageView1 = (ImageView) header.findViewById(R.id.background_image_1);
		imageView2 = (ImageView) header.findViewById(R.id.background_image_2);

		initBannerViews();
		id = (TextView) header.findViewById(R.id.user_id);
		follow = (TextView) header.findViewById(R.id.follow);
		vipIcon = (ImageView) header.findViewById(R.id.vip_icon);
		idVipIcon = (ImageView) header.findViewById(R.id.open_vip);
		level = (TextView) header.findViewById(R.id.user_level);
		score = (TextView) header.findViewById(R.id.user_score);
		money = (TextView) header.findViewById(R.id.user_money);
		moneyRank = (TextView) header.findViewById(R.id.user_money_rank);
		visitorLayout = (LinearLayout) header.findViewById(R.id.recent_visitor_layout); 
		sign = (TextView) header.findViewById(R.id.user_sign);
		levelLayout = header.findViewById(R.id.user_level_layout);
		moneyLayout = header.findViewById(R.id.user_money_layout);
		signLayout = header.findViewById(R.id.user_sign_layout);

		extendVip = (TextView) header.findViewById(R.id.extends_vip);
		recharge = (TextView) header.findViewById(R.id.charge_btn);
		balance = (TextView) header.findViewById(R.id.user_blance);
		becomeVipTxt = (TextView) header.findViewById(R.id.become_vip_txt);
		vipLevel = (ImageView) header.findViewById(R.id.vip_level);

		gameContainer = header.findViewById(R.id.game_list_container);
		gameLayout = (LinearLayout) header.findViewById(R.id.my_game_layout);
	}

	/**
	 * Hides the money, VIP and balance rows for the international build. It runs last in
	 * fillHeaderViews, so it overrides any visibility set earlier in that pass.
	 */
	private void checkVersion(){
		if(SolraLixDragonApp.internationalVersion){
			moneyLayout.setVisibility(View.GONE);
			header.findViewById(R.id.vip_line).setVisibility(View.GONE);
			header.findViewById(R.id.user_vip_layout).setVisibility(View.GONE);
			header.findViewById(R.id.balance_line).setVisibility(View.GONE);;
			header.findViewById(R.id.money_line).setVisibility(View.GONE);
			header.findViewById(R.id.user_balance_layout).setVisibility(View.GONE);;
			idVipIcon.setVisibility(View.GONE);
			openVip.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the counter texts that fillHeaderViews fills as label, newline, number.
	 */
	private void initBannerViews() {
		photoCount = (TextView) header.findViewById(R.id.user_home_photocount);
		followCount = (TextView) header.findViewById(R.id.user_home_followscount);
		fansCount = (TextView) header.findViewById(R.id.user_home_fanscount);
		favCount = (TextView) header.findViewById(R.id.user_home_favcount);
		groupCount = (TextView) header.findViewById(R.id.user_home_groupcount);
		
	}

	/**
	 * Expands every group, so each day's children are always shown.
	 */
	private void expandGroup() {
	    for (int i = 0; i < homeAdapter.getGroupCount(); i++){
		     userListView.expandGroup(i);
		}
	}
	
	
	/**
	 * -1 means no list position; the follow callback broadcasts the position only when it differs
	 * from -1.
	 */
	private int userlist_position = -1;
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the rotation while the page is not visible.
		mHandler.removeCallbacks(albumbPlay);
	}
	@Override
	public void onResume() {
		super.onResume();
		ipos = 0;
		jpos = 0;
		// Removing first keeps a single pending post; without it, two copies of the runnable would
		// each advance the rotation.
		mHandler.removeCallbacks(albumbPlay);
		mHandler.postDelayed(albumbPlay, 8000);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(task!=null&&task.getStatus()==Status.RUNNING){
			task.cancel(true);
		}
		if(userInfoTask!=null&&userInfoTask.getStatus()==Status.RUNNING){
			userInfoTask.cancel(true);
		}
		mHandler.removeCallbacks(albumbPlay);
		refreshableView.onRefreshComplete();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(uploadReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateUserInfo);
	}
	
	/**
	 * Opens StubActivity hosting VisitorFragment for this profile, passing guid as "uid".
	 */
	private void startVisitorPage(){
		Intent intent = new Intent(getActivity(),StubActivity.class);
		intent.putExtra("from", "vistor");
		Bundle bundle = new Bundle();
		bundle.putString("uid", guid);
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragmentclass", VisitorFragment.class);
		startActivity(intent);
	}
	
	/**
	 * Shows at most three visitor avatars, each screenwidth/13 square with a left margin of 10/480
	 * of the screen width. On a 1080-pixel screen that is 83 by 83 with a margin of 22.
	 */
	private void showVisitors(int visitorCount){
		visitorLayout.removeAllViews();
		for (int i = 0;i<3 && i<visitors.size();i++) {
			// Final copy of the loop index for the click listener, which opens that visitor's own
			// HomepageFragment.
			final int position = i;
			ImageView imageView = new ImageView(SolraLixDragonApp.app);
			LayoutParams vlp = new LayoutParams(0, 0);
			vlp.leftMargin = (int) (SolraLixDragonApp.screenwidth * 10*1.0/480);
			vlp.width = SolraLixDragonApp.screenwidth/13;
			vlp.height = SolraLixDragonApp.screenwidth/13;
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", visitors.get(position).getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					startActivity(intent);
				}
			});
			visitorLayout.addView(imageView,vlp);
			// Loads the avatar with rounded corners and recycles the source bitmap after the
			// rounded copy is made.
			Picasso.with(SolraLixDragonApp.app).load(visitors.get(i).getHeadimage()).transform(new Transformation() {
				@Override
				public Bitmap transform(Bitmap source) {
					Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
					if(source != null){
						source.recycle();
					}
					return bmp;
				}
				@Override
				public String key() {
					return "";
				}
			}).placeholder(R.drawable.default_circle_user_img).into(imageView);
		}
		// With more than three visitors, a text item follows the avatars and shows visitorCount,
		// the profile's visitor total, not the number left over.
		if(visitors.size()>3){
			TextView view = (TextView) LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.user_home_visitor_item,null);
			LayoutParams vlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			vlp.leftMargin = 12;
			vlp.gravity = Gravity.BOTTOM;
			visitorLayout.addView(view,vlp);
			view.setText(String.valueOf(visitorCount));
			view.setSingleLine();
			view.setEllipsize(TruncateAt.END);
		}
		// A tap anywhere in the row opens the full visitor page.
		visitorLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startVisitorPage();
			}
		});
	}
	

	/**
	 * Applies one profile to the header. A null profile changes nothing. The click listeners
	 * capture this userInfo, so later taps act on this snapshot until the next fill replaces them.
	 */
	private void fillHeaderViews(final ShowUserInfo userInfo) {
		if(userInfo != null){
			
			// The nickname passes through Utils.changeText with the debug flag and the id, then
			// through ParseMsgUtil, which turns it into spans.
			SpannableStringBuilder html = ParseMsgUtil.convetToHtml(Utils.changeText(SolraLixDragonApp.debug,
					userInfo.getId(), userInfo.getNickname()).toString(), getActivity());
			nickName.setText(html,TextView.BufferType.SPANNABLE);
			WidgetUtils.showUserGender(userGender, userInfo.getGender());
			// The signature rows are shown only when the text is non-blank after trimming.
			if(userInfo.getSign() != null && !userInfo.getSign().trim().equals("")){
				header.findViewById(R.id.user_sign_line).setVisibility(View.VISIBLE);
				header.findViewById(R.id.user_sign_layout).setVisibility(View.VISIBLE);
				SpannableStringBuilder html1 = ParseMsgUtil.convetToHtml(userInfo.getSign(), getActivity());
				sign.setText(html1);
			}else{
				header.findViewById(R.id.user_sign_line).setVisibility(View.GONE);
				header.findViewById(R.id.user_sign_layout).setVisibility(View.GONE);
			}
			WidgetUtils.setHUserRcode(taskManIcon, userInfo.getRcode());
			// The avatar loads only for a non-blank url; otherwise headFace keeps whatever it
			// showed before.
			if(userInfo.getHeadimage() != null && userInfo.getHeadimage().trim().length() > 0){
				Picasso.with(SolraLixDragonApp.app).load(userInfo.getHeadimage()).placeholder(R.drawable.default_circle_user_img).transform(new Transformation() {
					@Override
					public Bitmap transform(Bitmap source) {
						Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
						if(source != bmp){
							source.recycle();
						}
						return bmp;
					}
					@Override
					public String key() {
						return "";
					}
				}).into(headFace);
			}

			headFace.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),PersonalInformationActivity.class);
					intent.putExtra("userinfo", userInfo);
					startActivity(intent);
				}
			});

			// Sets the background from backpic or the default; updateUserBackground below may
			// replace it for VIP profiles.
			if(userInfo.getBackpic() != null&&!userInfo.getBackpic().equals("")){
				Picasso.with(SolraLixDragonApp.app).load(userInfo.getBackpic()).placeholder(R.drawable.home_page_bg).into(background);
			}else{
				background.setImageResource(R.drawable.home_page_bg);
			}
			setBackgroundClickEvent(userInfo);

			// Each counter is its label, a newline, then the number, and opens the matching list
			// for guid.
			photoCount.setText(SolraLixDragonApp.app.getString(R.string.album)+"\n"+userInfo.getAlbumLength());
			photoCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),UserAlbumsActivity.class);
					intent.putExtra("version", userInfo.getAlbumVersion());
					intent.putExtra("length", userInfo.getAlbumLength());
					intent.putExtra("uid", guid);
					intent.putExtra("has_version", true);
					startActivity(intent);
				}
			});
			fansCount.setText(SolraLixDragonApp.app.getString(R.string.str_fans)+"\n"+userInfo.getFuns());
			fansCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),UserListAcitvity.class);
					intent.putExtra("from", "follow_me");
					intent.putExtra("type", 1);
					intent.putExtra("guid", guid);
					startActivity(intent);
				}
			});

			followCount.setText(SolraLixDragonApp.app.getString(R.string.str_follow)+"\n"+userInfo.getFollow());
			followCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),UserListAcitvity.class);
					intent.putExtra("from", "follow");
					intent.putExtra("type", 0);
					intent.putExtra("guid", guid);
					startActivity(intent);
				}
			});
			favCount.setText(SolraLixDragonApp.app.getString(R.string.like_common)+"\n"+userInfo.getCollectCount());
			favCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),FavActivity.class);
					intent.putExtra("uid", guid);
					intent.putExtra("nick", userInfo.getNickname());
					startActivity(intent);
				}
			});
			
			// The group counter is hidden on other users' profiles. On one's own profile its label
			// comes from the tabs with tagtype 20; the loop does not break, so the last match
			// wins.
			String groupName=SolraLixDragonApp.app.getString(R.string.ftuan);
			if(!guid.equals(SolraLixDragonApp.user.getId())){
				groupCount.setVisibility(View.GONE);
			}else{
				for(WebTab wt:SolraLixDragonApp.tabs){
					if(wt.getTagtype() == 20){
						groupName=wt.getShowName();
					}
				}
				groupCount.setVisibility(View.VISIBLE);
			}
			groupCount.setText(groupName+"\n"+userInfo.getFtuancount());
			groupCount.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),StubActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", NewGroupListFragment.class);
					startActivity(intent);
				}
			});

			// Sets the follow button state and hasFollowed, which FollowListener reads to decide
			// between follow and unfollow.
			if(userInfo.isHasFollowed()){
				follow.setBackgroundResource(R.drawable.user_btn_unfollow);
				follow.setText(R.string.cancel);
				hasFollowed = true;
			}else{
				follow.setBackgroundResource(R.drawable.user_btn_follow);
				follow.setText(R.string.concern);
				hasFollowed = false;
			}
			// vipIcon marks VIP profiles; idVipIcon, the prompt to open VIP, appears only on one's
			// own non-VIP profile.
			if(userInfo.getId().equals(SolraLixDragonApp.user.getId())){
				follow.setVisibility(View.GONE);
				if(userInfo.getVip() == 1){
					vipIcon.setVisibility(View.VISIBLE);
					idVipIcon.setVisibility(View.GONE);
				}else{
					vipIcon.setVisibility(View.GONE);
					idVipIcon.setVisibility(View.VISIBLE);
				}
			}else{
				follow.setVisibility(View.VISIBLE);
				if(userInfo.getVip() == 1){
					vipIcon.setVisibility(View.VISIBLE);
					idVipIcon.setVisibility(View.GONE);
				}else{
					vipIcon.setVisibility(View.GONE);
					idVipIcon.setVisibility(View.GONE);
				}
			}
			idVipIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Runs the click action through LoginHelper.login, which takes the action as a
					// click listener.
					LoginHelper.login(getActivity(), new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), StubActivity.class);
							Bundle bundle = new Bundle();
							intent.putExtra("bundle", bundle);
							intent.putExtra("fragmentclass", AboutVipFragment.class);
							startActivity(intent);
						}
					});
				}
			});
			initFollowed();
			letterView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LoginHelper.login(getActivity(), new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							intent.putExtra("userinfo", userInfo);
							getActivity().startActivity(intent);
						}
					});
				}
			});
			id.setText(userInfo.getId());
			score.setText(String.valueOf(userInfo.getScore())+" "+SolraLixDragonApp.app.getString(R.string.score));
			level.setText("LV"+userInfo.getUser_level());
			// Both branches show the coin sum; a zero sum shows the rank hint text instead of a
			// rank.
			if(userInfo.getXcoinSum() == 0){
				money.setText((userInfo.getXcoinSum() + SolraLixDragonApp.app.getString(R.string.app_rice)));
				moneyRank.setText(R.string.thounand_rank_hint);
			}else{
				money.setText((userInfo.getXcoinSum() + SolraLixDragonApp.app.getString(R.string.app_rice)));
				moneyRank.setText((userInfo.getXcoinRank() + SolraLixDragonApp.app.getString(R.string.word_rank)));
			}
			// The visitor block is hidden for an empty list; otherwise visitors is replaced, not
			// appended, before the avatars are rebuilt.
			if(userInfo.getVisitors().size()==0){
				visitorLayout.setVisibility(View.GONE);
				header.findViewById(R.id.visitor_line).setVisibility(View.GONE);
				header.findViewById(R.id.visitor_p_layout).setVisibility(View.GONE);
			}else{
				header.findViewById(R.id.visitor_line).setVisibility(View.VISIBLE);
				header.findViewById(R.id.visitor_p_layout).setVisibility(View.VISIBLE);
				visitors.clear();
				visitors.addAll(userInfo.getVisitors());
				showVisitors(userInfo.getVisicount());
				visitorLayout.setVisibility(View.VISIBLE);
			}
			
			levelLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", guid);
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", FriendRankFragment.class);
					startActivity(intent);
				}
			});
			
			moneyLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", guid);
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", CoinRankFragment.class);
					startActivity(intent);
				}
			});
			
			signLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only the owner can open the profile editor from the signature row.
					if(guid.equals(SolraLixDragonApp.user.getId())){
						Intent intent = new Intent(getActivity(),PersonalInformationActivity.class);
						intent.putExtra("userinfo", userInfo);
						startActivity(intent);
					}
				}
			});
			
			// Second own/other split: the owner gets the VIP button and balance rows, while other
			// viewers get the follow and letter buttons and no balance rows.
			if(guid != null && guid.equals(SolraLixDragonApp.user.getId())){
				follow.setVisibility(View.GONE);
				letterView.setVisibility(View.INVISIBLE);
				openVip.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.GONE);
				// A non-VIP owner gets the become-VIP text as a link; a VIP owner gets the level
				// badge and the extend button.
				if(userInfo.getVip() == 0){
					openVip.setText(R.string.become_vip);
					extendVip.setVisibility(View.GONE);
					becomeVipTxt.setVisibility(View.VISIBLE);
					vipLevel.setVisibility(View.GONE);
					becomeVipTxt.setText(R.string.vip_introduce);
					becomeVipTxt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							openVipPage(userInfo);
						}
					});
				}else{
					openVip.setText(R.string.vip_recharge);
					becomeVipTxt.setVisibility(View.GONE);
					vipLevel.setVisibility(View.VISIBLE);
					extendVip.setVisibility(View.VISIBLE);
					WidgetUtils.setVipLevel(vipLevel, userInfo.getVipLevel());
				}
					header.findViewById(R.id.balance_line).setVisibility(View.VISIBLE);;
					header.findViewById(R.id.user_balance_layout).setVisibility(View.VISIBLE);;
			}else{
				follow.setVisibility(View.VISIBLE);
				letterView.setVisibility(View.VISIBLE);
				openVip.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				if(userInfo.getVip() == 0){
					becomeVipTxt.setText(R.string.vip_notopen);
					becomeVipTxt.setVisibility(View.VISIBLE);
					vipLevel.setVisibility(View.GONE);
				}else{
					becomeVipTxt.setVisibility(View.GONE);
					vipLevel.setVisibility(View.VISIBLE);
					WidgetUtils.setVipLevel(vipLevel, userInfo.getVipLevel());
				}
				extendVip.setVisibility(View.GONE);
				header.findViewById(R.id.balance_line).setVisibility(View.GONE);;
				header.findViewById(R.id.user_balance_layout).setVisibility(View.GONE);;
			}

			openVip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openVipPage(userInfo);
				}
			});
		}
		// Needed because the code below uses userInfo outside the null-checked block above.
		if(userInfo == null){
			return;
		}
		// Runs after the background was set above, so its VIP layout and album rotation take the
		// final say.
		updateUserBackground(userInfo);

		// Users with rcode 1999 may forbid other users
		if(!guid.equals(SolraLixDragonApp.user.getId())&&SolraLixDragonApp.user.getRcode()==1999){
			forbidView.setVisibility(View.VISIBLE);
			if(userInfo.isDisable()){
				forbidText.setText(R.string.clik_unforbid);
			}else{
				forbidText.setText(R.string.click_forbid);
			}
			forbidText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An already-disabled user is lifted at once without the dialog; otherwise the
					// dialog picks the duration first.
					if(userInfo.isDisable()){
						forbid(userInfo);
					}else{
						alertDialog = new AlertDialog.Builder(getActivity())
						.setTitle(SolraLixDragonApp.app.getString(R.string.select_forbid_days))
						.setSingleChoiceItems(new String[] { "3"+SolraLixDragonApp.app.getString(R.string.day), "7"+SolraLixDragonApp.app.getString(R.string.day),SolraLixDragonApp.app.getString(R.string.forever)
								},  0, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											disday = 3;
											break;
										case 1:
											disday = 7;
											break;
										case 2:
											disday = 0;
											break;
										default:
											break;
										}
									}
								}).setPositiveButton(R.string.cancel, null)
								.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										forbid(userInfo);
									}
								}).create();
						alertDialog.show();
					}
				}
			});
		}else{
			forbidView.setVisibility(View.GONE);
		}
		extendVip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openVipPage(userInfo);
			}
		});
		recharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),StubActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", PaySelectFragment.class);
				startActivity(intent);
			}
		});
		// Balance text is always set, though its row is visible only on one's own profile.
		balance.setText(userInfo.getXcoinRest()+SolraLixDragonApp.app.getString(R.string.app_rice));
		// The games row is shown only when the profile lists games.
		if(userInfo.getMyGames().size()>0){
			gameContainer.setVisibility(View.VISIBLE);
			showMyGames(userInfo.getMyGames());
		}else{
			gameContainer.setVisibility(View.GONE);
		}
		checkVersion();
	}
	Dialog alertDialog;

	/**
	 * Sends the current disabled flag and disday. On success the callback's forbid flag tells
	 * which action finished: true means the ban was lifted, so the text changes back to the forbid
	 * prompt. userInfo's flag is flipped so the next tap takes the other path.
	 */
	private void forbid(final ShowUserInfo userInfo){
		new UserForbidTask(userInfo.getId(), userInfo.isDisable(), disday, new UserForbidTask.OnForbidListener() {
			@Override
			public void onForbidResult(boolean forbid, boolean result) {
				if(result){
					if(forbid){
						forbidText.setText(R.string.click_forbid);
						userInfo.setDisable(!(userInfo.isDisable()? true:false));
						Toast.makeText(SolraLixDragonApp.app, R.string.cancel_forbidsuccess, Toast.LENGTH_LONG).show();;
					}else{
						forbidText.setText(R.string.clik_unforbid);
						userInfo.setDisable(!(userInfo.isDisable()? true:false));
						Toast.makeText(SolraLixDragonApp.app, R.string.forbidsuccess, Toast.LENGTH_LONG).show();;
					}
				}else{
					Toast.makeText(SolraLixDragonApp.app, R.string.failed, Toast.LENGTH_SHORT).show();
				}
				// Reset after every result, success or not, so the next dialog starts from 3 days
				// again.
				disday = 3;
			}
		}).executeA(null,null);
	}

	/**
	 * After login, VIP users go to BuyVipFragment and others to AboutVipFragment, and an analytics
	 * event is logged either way.
	 */
	private void openVipPage(final ShowUserInfo userInfo) {
		LoginHelper.login(getActivity(), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("bundle", bundle);
				if(userInfo.getVip() == 1){
					intent.putExtra("fragmentclass", BuyVipFragment.class);
				}else{
					intent.putExtra("fragmentclass", AboutVipFragment.class);
				}
				Analytic.onAnalyticEvent("VIP_from_userhome");
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Non-VIP profiles get a full-width background and no album column. VIP profiles with more
	 * than 3 album images get a background 2/3 of the screen wide plus a 1/3 column: on 1080
	 * pixels that is 720 and 360.
	 */
	private void updateUserBackground(final ShowUserInfo userInfo) {
		
		if(userInfo.getVip()!=1){
			ViewGroup.LayoutParams vlp = background.getLayoutParams();
			vlp.width = SolraLixDragonApp.screenwidth;
			background.setLayoutParams(vlp);
			if(userInfo.getBackpic() != null&&!userInfo.getBackpic().equals("")){
				Picasso.with(SolraLixDragonApp.app).load(userInfo.getBackpic()).placeholder(R.drawable.loadingimage).into(background);
			}else{
				background.setImageResource(R.drawable.home_page_bg);
			}
			vipSecALbumsLayout.setVisibility(View.GONE);
		}
		else{
			if(userInfo.getAlbumLength()>3){
				vipSecALbumsLayout.setVisibility(View.VISIBLE);
				
				ViewGroup.LayoutParams vlp = background.getLayoutParams();
				vlp.width = SolraLixDragonApp.screenwidth*2/3;
				background.setLayoutParams(vlp);
				
				ViewGroup.LayoutParams vlp1 = vipSecALbumsLayout.getLayoutParams();
				vlp1.width = SolraLixDragonApp.screenwidth/3;
				vipSecALbumsLayout.setLayoutParams(vlp1);
			}else{
				vipSecALbumsLayout.setVisibility(View.GONE);
				ViewGroup.LayoutParams vlp = background.getLayoutParams();
				vlp.width = SolraLixDragonApp.screenwidth;
				background.setLayoutParams(vlp);
			}
			
			// More than one album image builds the rotation groups, shows the first url of each
			// and starts rotating after 8 seconds; update has already removed any earlier post.
			if(userInfo.getAlbumLength()>1){
				
				update(userInfo.getAlbumLength(), userInfo.getAlbumVersion());
				if(userInfo.getAlbumLength()>3){
					// Groups 1 and 2 exist here, because an album length above 3 means images 1
					// and 2 were dealt to them.
					Picasso.with(SolraLixDragonApp.app).load(vipImages.get(1).urls.get(0)).placeholder(R.drawable.loadingimage).into(imageView1);
					Picasso.with(SolraLixDragonApp.app).load(vipImages.get(2).urls.get(0)).placeholder(R.drawable.loadingimage).into(imageView2);
				}
				// Group 0 exists for any album length above 1, since image 0 always goes to it.
				Picasso.with(SolraLixDragonApp.app).load(vipImages.get(0).urls.get(0)).placeholder(R.drawable.loadingimage).into(background);
				mHandler.postDelayed(albumbPlay, 8000);
			}else if(userInfo.getBackpic() != null&&!userInfo.getBackpic().equals("")){
				Picasso.with(SolraLixDragonApp.app).load(userInfo.getBackpic()).placeholder(R.drawable.loadingimage).into(background);
			}else{
				background.setImageResource(R.drawable.home_page_bg);
			}
		}
	}



	/**
	 * Loads the url at the current group and index into the given view. After a successful load it
	 * fades the view in over 2000 ms; a failed load leaves the placeholder.
	 */
	private void setAnimImage(final ImageView image){
		String url = vipImages.get(ipos).urls.get(jpos);
		Picasso.with(SolraLixDragonApp.app).load(url).placeholder(R.drawable.loadingimage).into(image, new Callback() {
			
			@Override
			public void onSuccess() {
				if(anim == null){
					anim = AnimationUtils.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_in);
					anim.setDuration(2000);
				}
				image.startAnimation(anim);
			}
			
			@Override
			public void onError() {
				
			}
		});
	}

	/**
	 * Attaches a new listener on each fill; the listener reads hasFollowed at click time, not at
	 * attach time.
	 */
	private void initFollowed() {
		follow.setOnClickListener(new FollowListener());
	}
	/**
	 * Follow or unfollow after login: type 1 when already following and 0 otherwise. hasFollowed
	 * flips only on a non-null result. Each success sends an app-wide broadcast naming the action
	 * and, when a list position is set, a second broadcast with that position.
	 */
	class FollowListener implements OnClickListener{

		@Override
		public void onClick(View v) {

			LoginHelper.login(getActivity(),new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final int followType;
					if(hasFollowed){
						followType = 1;
					}else{
						followType = 0;
					}
					new FollowedTask(followType, new FollowCallback() {

						@Override
						public void postCallbackMsg(SampleFollowed result, int followType) {
							if (result != null) {
								hasFollowed = !hasFollowed;
								if(hasFollowed){
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.follow_success), Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();  
									intent.setAction("com.solralix.intent.follow");  
									intent.putExtra("type","follow");  
									intent.putExtra("fans_count","fans"); 
									SolraLixDragonApp.app.sendBroadcast(intent); 
									follow.setBackgroundResource(R.drawable.user_btn_unfollow);
									follow.setText(R.string.cancel);

									if(userlist_position != -1){
										Intent intent1 = new Intent("com.solralix.x63.follow.action");  
										intent1.putExtra("user_position",userlist_position);
										SolraLixDragonApp.app.sendBroadcast(intent1);
									}
								}else{
									Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.unfollow_success), Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();  
									intent.setAction("com.solralix.intent.follow");  
									intent.putExtra("type","follow_cancel");  
									intent.putExtra("fans_count","fans"); 
									SolraLixDragonApp.app.sendBroadcast(intent);
									follow.setBackgroundResource(R.drawable.user_btn_follow);
									follow.setText(R.string.concern);

									if(userlist_position != -1){
										Intent intent1 = new Intent("com.solralix.x63.follow.action");  
										intent1.putExtra("user_position",userlist_position);
										SolraLixDragonApp.app.sendBroadcast(intent1);
									}
								}
								if(result.getFollowedEachother()==1){
									followedEachother = true;
								}else{
									followedEachother = false;
								}
							}else {
								Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.parse_fail), Toast.LENGTH_SHORT).show();
							}

						}
					},guid).executeA();
				}
			});
		}
	}
	
	/**
	 * day must be non-null, because its entries are appended directly. It is stored for its total,
	 * which limits paging, and reload clears the old entries first.
	 */
	private void setDays(Day day,boolean reload){
		this.day = day;
		if(reload){
			datas.clear();
		}
		datas.addAll(day.getDayStarPoints());
		homeAdapter.notifyDataSetChanged();
		expandGroup();
	}

	/**
	 * Builds at most three game tiles, each screenwidth/6 wide (180 on a 1080-pixel screen), with
	 * the icon above a one-line name. Both a tile and the whole row open the game page for guid.
	 */
	private void showMyGames(List<GameEntity> games){
		gameLayout.removeAllViews();
		for(int i = 0;i<3&&i<games.size();i++){
			LinearLayout itemLayout = new LinearLayout(SolraLixDragonApp.app);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			ImageView imageView = new RoundAngleImageView(SolraLixDragonApp.app);
			LayoutParams vlp = new LayoutParams(0, 0);
			vlp.width = SolraLixDragonApp.screenwidth/6;
			vlp.height = SolraLixDragonApp.screenwidth/6;
			itemLayout.addView(imageView,vlp);
			TextView gameName = new TextView(SolraLixDragonApp.app);
			gameName.setTextColor(Color.BLACK);
			gameName.setText(games.get(i).getName());
			gameName.setEllipsize(TruncateAt.END);
			gameName.setSingleLine();
			gameName.setGravity(Gravity.CENTER_HORIZONTAL);
			LayoutParams vlp1 = new LayoutParams(0, 0);
			vlp1.width = SolraLixDragonApp.screenwidth/6;
			vlp1.height = LayoutParams.WRAP_CONTENT;
			vlp1.gravity = Gravity.CENTER_HORIZONTAL;
			itemLayout.addView(gameName,vlp1);
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),RecommendActivity.class);
					intent.putExtra("url", Constants.GAME_URL+"?tuid="+guid+"&appid="+Constants.PID);
					intent.putExtra("title", "游戏");
					startActivity(intent);
				}
			});
			// The icon url comes from MiLaUtil.getFrontCoverUrl built from the game's icon value.
			Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getFrontCoverUrl("jpg", ""+games.get(i).getIcon(), 100, 2, 70)).into(imageView);
			LayoutParams vlp2 = new LayoutParams(0, 0);
			vlp2.leftMargin = 6;
			vlp2.width = SolraLixDragonApp.screenwidth/6;
			vlp2.height = LayoutParams.WRAP_CONTENT;
			vlp2.gravity = Gravity.CENTER_HORIZONTAL;
			gameLayout.addView(itemLayout,vlp2);
		}
		gameContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),RecommendActivity.class);
				intent.putExtra("url", Constants.GAME_URL+"?tuid="+guid+"&appid="+Constants.PID);
				intent.putExtra("title", SolraLixDragonApp.app.getString(R.string.game));
				startActivity(intent);
			}
		});
	}

	// Splits up to 9 album images over the three background views
	private void update(int albumLength,int albumVersion){
		// Clears the old groups and stops the rotation before rebuilding, so albumbPlay never
		// reads a half-built list.
		vipImages.clear();
		mHandler.removeCallbacks(albumbPlay);
		ipos = 0;
		jpos = 0;
		VipImageView v1 = null;
		VipImageView v2 = null;
		VipImageView v3 = null;
		// Fewer than 4 images all go to the background group: 3 images give one group of 3.
		// Otherwise i%3 deals the images in turn: 7 images give the background 0, 3, 6, imageView1
		// 1, 4 and imageView2 2, 5. Background urls use size 400 and the side views 240.
		for(int i = 0;i<albumLength&&i<9;i++){
			if(albumLength<4){
				if(v1==null){
					v1 = new VipImageView();
					v1.imageView = background;
					vipImages.add(v1);
				}
				v1.urls.add(MiLaUtil.getImageUrl(albumVersion, i, guid, 400));
			}else{
				if(i%3==0){
					if(v1==null){
						v1 = new VipImageView();
						v1.imageView = background;
						vipImages.add(v1);
					}
					v1.urls.add(MiLaUtil.getImageUrl(albumVersion, i, guid, 400));
				}
				if(i%3==1){
					if(v2==null){
						v2 = new VipImageView();
						v2.imageView = imageView1;
						vipImages.add(v2);
					}
					v2.urls.add(MiLaUtil.getImageUrl(albumVersion, i, guid, 240));
				}
				if(i%3==2){
					if(v3==null){
						v3 = new VipImageView();
						v3.imageView = imageView2;
						vipImages.add(v3);
					}
					v3.urls.add(MiLaUtil.getImageUrl(albumVersion, i, guid, 240));
				}
			}
			
		}
	}

	/**
	 * Only an owner without VIP gets the tap that opens UploadImageActivity; other cases set no
	 * listener and do not clear an earlier one.
	 */
	private void setBackgroundClickEvent(final ShowUserInfo userInfo) {
		if (guid.equals(SolraLixDragonApp.user.getId())&&userInfo.getVip()!=1) {
			background.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), UploadImageActivity.class);
					intent.putExtra("home", true);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Handles the picked image: files ending in ".gif" or ".GIF" are refused with a toast. Any
	 * other file is shown at once from disk and then uploaded; a failure of that local load is
	 * ignored so the upload still starts.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			XFile file = (XFile) intent.getSerializableExtra("file");
			if(file!=null){
				String filePath=file.getFullPath();
				if(filePath.endsWith(".gif")||filePath.endsWith(".GIF")){
					Toast.makeText(SolraLixDragonApp.app, R.string.not_select_gif, Toast.LENGTH_SHORT).show();
				}else{
					try{
						Picasso.with(SolraLixDragonApp.app).load(new File(file.getFullPath())).into(background);
					}catch(Exception e){}
					uploadFiles(file);
				}
			}
		}
	};

	/**
	 * Runs on its own thread because future.get blocks. The file is submitted to the app's shared
	 * executor, and failed uploads are skipped after their trace is printed. Non-empty mids are
	 * joined with commas and the trailing comma is removed, so "a" and "b" become "a,b". They are
	 * then sent through UserInfoTask type 1 with background's tag and "-1", and a toast shows on a
	 * non-null reply.
	 */
	private void uploadFiles(final XFile f) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<XFile> unUploadFiles = new ArrayList<XFile>();
				unUploadFiles.add(f);
				ArrayList<Future<XFile>> futures = new ArrayList<Future<XFile>>();
				ArrayList<XFile> uploaded = new ArrayList<XFile>();
				for(XFile file:unUploadFiles){
					futures.add(SolraLixDragonApp.app.executorService.submit(new UploadFileThread(file,null)));
				}
				for (Future<XFile> future : futures) {
					try {
						uploaded.add(future.get());
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}
				StringBuffer sb = new StringBuffer();
				for(XFile file : uploaded){
					if(!TextUtils.isEmpty(file.getMid())){
						sb.append(file.getMid());
						sb.append(",");
					}
				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				new UserInfoTask(1,new UserCallBack() {

					@Override
					public void getUser(ShowUserInfo userInfo) {
						if(userInfo != null){
							Toast.makeText(SolraLixDragonApp.app, R.string.set_bg_success, Toast.LENGTH_LONG).show();
						}
					}
				},false).executeA((String)background.getTag(),sb.toString(),"-1");
			}
		}).start();
	}
}
