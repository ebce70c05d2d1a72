package com.solralix.x63;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.local.AppConfig;
import com.solralix.local.UserNotifyTool;
import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.adapter.MenuItemAdapter;
import com.solralix.x63.adapter.MenuItemAdapter.CloseMenu;
import com.solralix.x63.adapter.SquareAdapter;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.emoji.InputViewUtil;
import com.solralix.x63.entity.MenuItem;
import com.solralix.x63.fragments.AboutVipFragment;
import com.solralix.x63.fragments.BuyVipFragment;
import com.solralix.x63.fragments.HomepageFragment;
import com.solralix.x63.fragments.PrivateLetterFragment;
import com.solralix.x63.fragments.VisitorFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.SolralixBitmapDisplayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class LeftNaviActivity extends AnalyticBaseFragmentActivity {

	protected LayoutInflater mInflater;
	protected View left_layout,middle_layout,mLeftTitle;

	protected boolean showMiddle;
	SquareAdapter squareAdapter ;

	private ImageView mMemberSign,selectStarView,mTitleImage;
	private TextView mTitleID, mTitleName,mTitleLevel,mVisitorNum, mFansNum, mFansView, mVistorView, mVipView, mClubView;


	private MenuItemAdapter menuAdapter;

	public ArrayList<MenuItem> menus = new ArrayList<MenuItem>();

	Handler handler = new Handler();
	public void setBubbleByType(int type ) {
		switch (type) {
		case 100:
			setFindNewTips();
			break;
		case 101:
			setUserInfoTips();
			break;
		case 102:
			setupBubble();
			break;
		default:
			break;
		}
	}


	public void setupBubble(){
		int count = 0;
		for(Integer key : NotifyBroadcastReceiver.noticesMap.keySet()){
			if(key != 138){
				count +=  NotifyBroadcastReceiver.noticesMap.get(key).size();
			}
		}

		for(String key : PrivateLetterFragment.letterMap.keySet()){
			count += PrivateLetterFragment.letterMap.get(key).size();
		}

		if(menuAdapter != null){
			menuAdapter.updateUnreadCount(2, count);
		}
		if(count > 0){
			msgNotice = true;
		}else{
			msgNotice = false;
		}
	}

	private boolean findNotice;
	private boolean fansNotice;
	private boolean visitorNotice;
	private boolean msgNotice;
	
	private void setFindNewTips(){
		int count = UserNotifyTool.getNewFindCount();
		if(count > 0 ){
			if(menuAdapter != null){
				menuAdapter.updateUnreadCount(9, UserNotifyTool.getNewFindCount());
			}
			findNotice = true;
		}else{
			findNotice = false;
		}
	}

	private void setUserInfoTips(){
		final int visitorCount = AppDB.getInstance().getUnReadCountByUidAndType(SolraLixDragonApp.user.getId(),2);
		if(visitorCount > 0){
			mVisitorNum.setVisibility(View.VISIBLE);
			mVisitorNum.setText(String.valueOf(visitorCount));
			mVistorView.setBackgroundResource(R.drawable.leftnavi_ringbutton_visitor);
			mVistorView.setTextColor(getResources().getColor(R.color.left_navi_user_visitor_color));
			visitorNotice = true;
		}else{
			mVisitorNum.setVisibility(View.GONE);
			mVistorView.setBackgroundResource(R.drawable.leftnavi_ringbutton_gray);
			mVistorView.setTextColor(getResources().getColor(R.color.app_gray_font));
			visitorNotice = false;
		}
		
		
		if(SolraLixDragonApp.user.getHasRegist() != 0){
			mVistorView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LeftNaviActivity.this,StubActivity.class);
					intent.putExtra("from", "vistor");
					Bundle bundle = new Bundle();
					bundle.putString("uid", SolraLixDragonApp.user.getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", VisitorFragment.class);
					startActivity(intent);
					if(visitorCount > 0){
						AppDB.getInstance().clearUnreadCountByUidAndType(SolraLixDragonApp.user.getId(),2);
						setUserInfoTips();
					}
				}
			});
		}else{
			mVistorView.setOnClickListener(null);
		}


		final int fansCount = AppDB.getInstance().getUnReadCountByUidAndType(SolraLixDragonApp.user.getId(),1);
		if( fansCount > 0){
			mFansNum.setVisibility(View.VISIBLE);
			mFansNum.setText(String.valueOf(fansCount));
			mFansView.setBackgroundResource(R.drawable.leftnavi_ringbutton_fans);
			mFansView.setTextColor(getResources().getColor(R.color.left_navi_user_fans_color));
			fansNotice = true;
		}else{
			mFansNum.setVisibility(View.GONE);
			mFansView.setBackgroundResource(R.drawable.leftnavi_ringbutton_gray);
			mFansView.setTextColor(getResources().getColor(R.color.app_gray_font));
			fansNotice = false;
		}
		
		if(SolraLixDragonApp.user.getHasRegist() != 0){
			mFansView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LeftNaviActivity.this,UserListAcitvity.class);
					intent.putExtra("from", "follow_me");
					intent.putExtra("type", 1);
					intent.putExtra("guid", SolraLixDragonApp.user.getId());
					startActivity(intent);
					if(fansCount > 0){
						AppDB.getInstance().clearUnreadCountByUidAndType(SolraLixDragonApp.user.getId(),1);
						setUserInfoTips();
					}
				}
			});
		}else{
			mFansView.setOnClickListener(null);
		}
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateLeftViewBubbleReceiver, new IntentFilter("com.solralix.x63.updatebubble.action"));
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateListMenu, new IntentFilter("com.solralix.updatemenu"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(0);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateLeftViewBubbleReceiver);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateListMenu);
	}

	protected void initNaviView(){
		left_layout = mInflater.inflate(R.layout.left_navi, null);

		mLeftTitle = mInflater.inflate(R.layout.leftnavi_title, null);

		initTitle();

		middle_layout = mInflater.inflate(R.layout.square, null);
		setContentView(middle_layout);

		selectStarView = (ImageView) mLeftTitle.findViewById(R.id.select_star);
		if(SolraLixDragonApp.metedataPid.equals("133")){
			selectStarView.setVisibility(View.VISIBLE);
		}else if(SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_INTERNATIONAL_APPID)){
			selectStarView.setVisibility(View.VISIBLE);
		}else if(SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_FOOTBALL_STARS_APPID)){
			selectStarView.setVisibility(View.VISIBLE);
		}else if(SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_TEST_APPID)){
			selectStarView.setVisibility(View.VISIBLE);
		}else{
			selectStarView.setVisibility(View.GONE);
		}
		selectStarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SolraLixDragonApp.gotoMainApp(LeftNaviActivity.this);
			}
		});

		MenuItem.setDefaultList();
		MenuItem.sortMenus();
		menus.clear();
		menus.addAll(MenuItem.menus);
	}



	private void initTitle() {
		mTitleImage = (ImageView) mLeftTitle.findViewById(R.id.leftnavi_title_image);
		mMemberSign = (ImageView) mLeftTitle.findViewById(R.id.leftnavi_title_membersign);
		mTitleID = (TextView) mLeftTitle.findViewById(R.id.leftnavi_title_id);
		mTitleName = (TextView) mLeftTitle.findViewById(R.id.leftnavi_title_nike);
		mTitleLevel = (TextView) mLeftTitle.findViewById(R.id.leftnavi_title_level);
		mFansNum = (TextView) mLeftTitle.findViewById(R.id.leftnavi_title_fansnum);
		mVisitorNum = (TextView) mLeftTitle.findViewById(R.id.leftnavi_title_visitornum);
		mFansView = (TextView) mLeftTitle.findViewById(R.id.left_fans);
		mVistorView = (TextView) mLeftTitle.findViewById(R.id.left_visitor);
		mVipView = (TextView) mLeftTitle.findViewById(R.id.leftnavi_title_memberframe);
		if(SolraLixDragonApp.internationalVersion){
			mVipView.setVisibility(View.GONE);
		}else{
			mVipView.setVisibility(View.VISIBLE);
		}
		mClubView = (TextView) mLeftTitle.findViewById(R.id.leftnavi_title_teamframe);
		
	}


	@Override
	protected void onPause() {
		super.onPause();
	}



	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.title_layout).invalidate();
		updateUserInfo();
	}

	private void updateUserInfo(){
		
		if(SolraLixDragonApp.user.getHasRegist() == 0){
			mLeftTitle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginHelper.login(LeftNaviActivity.this, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							updateUserInfo();
						}
					});
				}
			});
		}

		if(SolraLixDragonApp.user.getHasRegist() != 0){
			Picasso.with(this).load(SolraLixDragonApp.user.getHeadimage()).transform(new Transformation() {
				
				@Override
				public Bitmap transform(Bitmap source) {
					Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
					if(source != null)
						source.recycle();
					return bmp;
				}
				
				@Override
				public String key() {
					return "";
				}
			}).into(mTitleImage);
			mTitleImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LeftNaviActivity.this,StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", SolraLixDragonApp.user.getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					UserNotifyTool.resetNewFansCount(0);
					UserNotifyTool.resetNewVisitorCount(0);
					setUserInfoTips();
				}
			});
			mTitleName.setText(SolraLixDragonApp.user.getNickname());
			mTitleID.setVisibility(View.VISIBLE);
			mTitleLevel.setVisibility(View.VISIBLE);
			
			mTitleID.setText("ID:"+ SolraLixDragonApp.user.getId());
			mTitleLevel.setText("LV" + Integer.toString(SolraLixDragonApp.user.getUser_level()));
		}else{
			mTitleImage.setImageResource(R.drawable.default_circle_user_img);
			mTitleID.setVisibility(View.GONE);
			mTitleLevel.setVisibility(View.GONE);
			mTitleName.setText(R.string.login);
			mTitleImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginHelper.login(LeftNaviActivity.this, null);
				}
			});
		}
		
		if(SolraLixDragonApp.user.getVip() != 0){
			mMemberSign.setVisibility(View.VISIBLE);
		}else{
			mMemberSign.setVisibility(View.GONE);
		}
		
		updateStyle();
		setUserInfoTips();
	}

	private void updateStyle(){


		if(SolraLixDragonApp.user.getVip() != 0){
			mVipView.setBackgroundResource(R.drawable.leftnavi_ringbutton_vip);
			mVipView.setTextColor(getResources().getColor(R.color.left_navi_user_vip_color));
			mVipView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LeftNaviActivity.this,StubActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", BuyVipFragment.class);
					startActivity(intent);
				}
			});
		}else{
			mVipView.setBackgroundResource(R.drawable.leftnavi_ringbutton_gray);
			mVipView.setTextColor(getResources().getColor(R.color.app_gray_font));
			mVipView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Dialog dialog = DialogMag.build2ButtonDialog(LeftNaviActivity.this, getString(R.string.prompt), getString(R.string.vip_introduce), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(LeftNaviActivity.this,StubActivity.class);
							Bundle bundle = new Bundle();
							intent.putExtra("bundle", bundle);
							intent.putExtra("fragmentclass", AboutVipFragment.class);
							startActivity(intent);
						}
					});
					dialog.show();
				}
			});
		}
		
		// 1999: admin, 1110: editor, 1100: master
		int rcode = SolraLixDragonApp.user.getRcode();
		if(rcode == 1999 || rcode == 1110 || rcode == 1100){
			
			if(rcode == 1999){
				mClubView.setText(R.string.admin_nick);
			}else if(rcode == 1110){
				mClubView.setText(R.string.editor_nick);
			}else{
				mClubView.setText(R.string.master_nick);
			}
			mClubView.setBackgroundResource(R.drawable.leftnavi_ringbutton_club);
			mClubView.setTextColor(getResources().getColor(R.color.left_navi_user_club_color));
			mClubView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent groupTransctionIntent = new Intent(LeftNaviActivity.this, RecommendActivity.class);
					groupTransctionIntent.putExtra("url", Constants.MANAGE_URL);
					groupTransctionIntent.putExtra("title", R.string.group_transction);
					startActivity(groupTransctionIntent);
				}
			});
		}else{
			
			mClubView.setBackgroundResource(R.drawable.leftnavi_ringbutton_gray);
			mClubView.setTextColor(getResources().getColor(R.color.app_gray_font));
			mClubView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogMag.buildOKButtonDialog(LeftNaviActivity.this, getString(R.string.prompt), getString(R.string.not_master_hint));
				}
			});
		}
		
		if(SolraLixDragonApp.user.getHasRegist()==0){
			mVipView.setOnClickListener(null);
			mClubView.setOnClickListener(null);
		}
		
		
	}

	BroadcastReceiver updateLeftViewBubbleReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			int type = intent.getIntExtra("update_key", 103);
			if(type == 103){
				updateUserInfo();
			}else{
				setBubbleByType(intent.getIntExtra("update_key", 100));
			}
		}
	};
	BroadcastReceiver updateListMenu = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if("com.solralix.updatemenu".equals(intent.getAction())){
				if(menuAdapter != null){
					menus.clear();
					MenuItem.sortMenus();
					menus.addAll(MenuItem.menus);
					menuAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private CloseMenu closeMenu = new CloseMenu() {

		@Override
		public void closeMenu() {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent arg1) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(InputViewUtil.isShow(this, findViewById(R.id.comment_layout), getSupportFragmentManager())){
				InputViewUtil.hide(this, findViewById(R.id.comment_layout), getSupportFragmentManager());
				return result;
			}else if(getSupportFragmentManager().getBackStackEntryCount() == 0){
				DialogMag.buildQuitDialog(this,System.currentTimeMillis());
				return result;
			}
		}
		result = super.onKeyDown(keyCode, arg1);
		return result;
	}


}
