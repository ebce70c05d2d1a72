/*
 * Builds the settings screen. onCreate wires each row of the layout to open another screen, show a
 * dialog or run an action. onResume re-reads shared SolraLixDragonApp state (the user, the rights
 * list, the splash-lock flag, and the region and login-type flags) to show or hide rows and fill
 * the profile header. updateLoginStatus is where user state is mapped to views; it runs on every
 * resume and again through the registration listener after a logout. Sharing uses a context menu
 * opened from a click, and a double tap on the avatar toggles the app's debug flags.
 */
package com.solralix.x63;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.fragments.DownloadParentFragment;
import com.solralix.x63.fragments.HelpFragment;
import com.solralix.x63.fragments.MoreAppRecommendFragment;
import com.solralix.x63.fragments.SkinFragment;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.SplashTask;
import com.solralix.x63.utils.DIYAppUtil;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.OfflineUtil;
import com.solralix.x63.utils.WeixinShareUtil;
import com.solralix.x63.utils.dLog;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.fb.FeedbackAgent;

public class SettingActivity extends AnalyticBaseActivity{

	
	/**
	 * Fed by the avatar's touch listener; it hands double taps to MySimpleGesture.
	 */
	private GestureDetector mGestureDetector;
	private TextView nickName,userId;
	private RelativeLayout downlayout,getmorelayout,feedlayout,invitelayout;
	private View userLayout,searchFriends,secondLayout;
	ImageView headface;
	CheckBox customSplash;
	/**
	 * Holds the latest splash-lock task started from the checkbox; each click replaces it with a
	 * new task.
	 */
	SplashTask.LockSplashTask lockSplashTask;

	/**
	 * Passed to RegTask after a logout, so when RegTask calls onReg the header and rows are
	 * rebuilt from the updated user.
	 */
	SolraLixDragonApp.RegTaskListener listener=new SolraLixDragonApp.RegTaskListener(){

		@Override
		public void onReg() {
			updateLoginStatus();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.setting);
		
		// Each run of onCreate, including a recreation, opens SettingMoreActivity on top at once,
		// so this screen sits beneath it in the back stack.
		Intent it=new Intent(this, SettingMoreActivity.class);
		startActivity(it);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		secondLayout = findViewById(R.id.second_layout);
		userLayout = findViewById(R.id.user_layout);
		userLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A nonzero registration flag opens the profile and passes the user object as the
				// "userinfo" extra; zero starts the login flow instead.
				if (SolraLixDragonApp.user.getHasRegist() != 0) {
					Intent intent=new Intent(SettingActivity.this, PersonalInformationActivity.class);
					intent.putExtra("userinfo", SolraLixDragonApp.user);
					startActivity(intent);
				}else {
					LoginHelper.login(SettingActivity.this, null);
				}
			}
		});
		
		nickName = (TextView) findViewById(R.id.user_name_text);
		userId = (TextView) findViewById(R.id.user_id);
		headface=(ImageView) findViewById(R.id.headface);
		// When the detector returns false for ACTION_DOWN, the view's own long-click handling
		// consumes the event, so the later events of the gesture keep reaching this listener and
		// the second tap can be seen.
		headface.setLongClickable(true);
		mGestureDetector=new GestureDetector(new MySimpleGesture());  
		headface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);  
			}
		});
		
		findViewById(R.id.clearcache).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DialogMag.build2ButtonDialog(SettingActivity.this,
						getString(R.string.prompt),
						getString(R.string.clearcache),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The cache is cleared on a plain background thread so the UI
								// thread is not blocked; nothing reports when the work ends.
								new Thread(new Runnable() {

									@Override
									public void run() {
										OfflineUtil.clearCache();
									}
								}).start();

							}

						}).show();

			}
		});
		
		
		findViewById(R.id.feedback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FeedbackAgent fb = new FeedbackAgent(SettingActivity.this);
		        // The agent is synced before its feedback screen is opened.
		        fb.sync();
		        fb.startFeedbackActivity();
			}
		});
		
		findViewById(R.id.copyright).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(it);
			}
		});
		
		View inviteView = findViewById(R.id.invite_friends_layout);
		inviteView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The view is registered only for this click, so a long press on the row does not
				// also open the menu; the items come from onCreateContextMenu.
				registerForContextMenu(v);
		        openContextMenu(v);
		        unregisterForContextMenu(v);
			}
			
		});
		
		findViewById(R.id.download_history_layout).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(SettingActivity.this, StubActivity.class);
						Bundle bundle=new Bundle();
						// StubActivity gets the fragment class and an arguments bundle as extras;
						// here the bundle carries action = 1.
						bundle.putInt("action", 1);
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", DownloadParentFragment.class);
						startActivity(intent);
						
					}
				});
		findViewById(R.id.custom_splash).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.accountnumber_manage).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(SettingActivity.this, AccountNumManage.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.setting_remind).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(SettingActivity.this, RemindSettingActivity.class);
				startActivity(intent);
			}
		});

		
		View publishnews = findViewById(R.id.publishnews);
		publishnews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The follow-up action is given to LoginHelper.login as a click listener; here it
				// opens PublishNewsActivity.
				LoginHelper.login(SettingActivity.this,new OnClickListener () {
					@Override
					public void onClick(View arg0) {
						
						Intent intent=new Intent(SettingActivity.this, PublishNewsActivity.class);
						startActivity(intent);
						
					}
				});
				
			}
		});
		customSplash=(CheckBox) findViewById(R.id.custom);

		DIYAppUtil.setViewBack(findViewById(R.id.feedback), R.drawable.setting_top);
		searchFriends = findViewById(R.id.find_friends_layout);
		searchFriends.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this, UserListAcitvity.class);
				intent.putExtra("from", "fans_list");
				startActivity(intent);
				
			}
		});
		findViewById(R.id.skin_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this, StubActivity.class);
				Bundle bundle=new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", SkinFragment.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.getmore_score_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this, StubActivity.class);
				Bundle bundle=new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", MoreAppRecommendFragment.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.help_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this, StubActivity.class);
				Bundle bundle=new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HelpFragment.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.goto_market).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The application's package name is passed, so the store page opened is this app's
				// own listing.
				showCommentDialog(SolraLixDragonApp.app.getPackageName());
			}
		});
		
		// Creates the share API with the app key and registers it; the static field it is stored
		// in is what onContextItemSelected passes to WeixinShareUtil.
		SolraLixDragonApp.api = WXAPIFactory.createWXAPI(this, Constants.WEIXINKEY,true);
		SolraLixDragonApp.api.registerApp(Constants.WEIXINKEY);
	}
	
	private void showCommentDialog(String packageName){
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			} catch (Exception e) {
				Toast.makeText(SolraLixDragonApp.app, "打开应该市场失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	    // Both items are in group 1 with order 0; onContextItemSelected switches on item ids 1 and
	    // 2.
	    menu.add(1, 1, 0, R.string.sharetoweixin);
	    menu.add(1, 2, 0, R.string.sharetoweixinquan);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case 1:
	        // Item 1 shares app data with null extras and a final argument of 0. Item 2 sends the
	        // sharetxt2 text with each "%@" replaced by the app name.
	        WeixinShareUtil.shareAppData(this, SolraLixDragonApp.api, null, null, 0);
	        break;
	    case 2:
	    	WeixinShareUtil.sendTextData(SolraLixDragonApp.api, getString(R.string.sharetxt2).replace("%@", getString(R.string.app_name)));
	    	break;
	    }
	    // super is always called, and by default it returns false, so the selection is never
	    // reported as consumed.
	    return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private class MySimpleGesture extends SimpleOnGestureListener{  
        @Override  
        public boolean onDoubleTap(MotionEvent e) {  
                System.out.println("double......");
            return true;  
        }  
        
        @Override  
        public boolean onDoubleTapEvent(MotionEvent e) {  
            // This callback gets every event of the second tap (down, any moves, up). Acting only
            // on ACTION_UP makes each double tap toggle the flags exactly once.
            System.out.println("MotionEvent......");
        	if(e.getAction() == MotionEvent.ACTION_UP)
        	{
        		// Flips the app debug flag and the dLog flag together, and shows a dialog with the
        		// package, user id, token and keys; another double tap flips both flags back.
        		SolraLixDragonApp.debug=!SolraLixDragonApp.debug;
        		DialogMag.buildOKButtonDialog(SettingActivity.this, "debug", "pName = "+getPackageName()+" uid = "
    					+SolraLixDragonApp.myuserid+" token = "+SolraLixDragonApp.token
    					+" umengKey:"+Constants.umengKey+" packageName = "+Constants.PACKAGENAME
    					+" qqKey:"+Constants.qqKey);
        		dLog.DEBUG = !dLog.DEBUG;
        		if(dLog.DEBUG)
        		{
        			Toast.makeText(SolraLixDragonApp.app, R.string.open_log, Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			Toast.makeText(SolraLixDragonApp.app, R.string.close_log, Toast.LENGTH_SHORT).show();
        		}
        	}
            return true;  
        }
	}
	
	/**
	 * Registered users (getHasRegist() != 0) get the logout text, their nickname, "ID:" plus their
	 * id, and their avatar loaded through Picasso; others get the login prompt and the default
	 * avatar. For example, rights [102] show secondLayout and give publishnews the single-line
	 * background, while [0, 310] show secondLayout with no background change.
	 */
	private void updateLoginStatus(){
		TextView login_logout=(TextView) findViewById(R.id.login_logout);
		if (SolraLixDragonApp.user.getHasRegist()!=0) {
			login_logout.setText(R.string.logout);
			findViewById(R.id.setting_top_list).setVisibility(View.VISIBLE);
			
			findViewById(R.id.publishnews).setVisibility(View.VISIBLE);
			
			nickName.setText(SolraLixDragonApp.user.getNickname());
			userId.setText("ID:"+SolraLixDragonApp.user.getId());
			Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage())
			.placeholder(R.drawable.default_vis)
			.into(headface);
			// rights codes 0 and 102 unlock the second group, 310 the custom splash
			if(SolraLixDragonApp.user.getRights().contains(0)
					||SolraLixDragonApp.user.getRights().contains(102))
			{
				secondLayout.setVisibility(View.VISIBLE);
				if(SolraLixDragonApp.user.getRights().contains(102)&&!
						SolraLixDragonApp.user.getRights().contains(310))
				{
					findViewById(R.id.publishnews).setBackgroundResource(R.drawable.setting_single_line);
					
				}
				
			}
			else
				secondLayout.setVisibility(View.GONE);
		}
		
		else {
			findViewById(R.id.setting_top_list).setVisibility(View.GONE);
			
			login_logout.setText(R.string.login);
			secondLayout.setVisibility(View.GONE);
			nickName.setText(R.string.click_login);
			userId.setText("");
			headface.setImageResource(R.drawable.default_vis);
		}
		
		// This check sits outside the registration branch, so the splash row follows right 310
		// even when no user is registered.
		if(SolraLixDragonApp.user.getRights().contains(310)){
			findViewById(R.id.custom_splash).setVisibility(View.VISIBLE);
			if (SolraLixDragonApp.isAppImgLock) {
				customSplash.setChecked(true);
			}else{
				customSplash.setChecked(false);
			}
			// A new listener is attached on every resume, replacing the previous one.
			customSplash.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click has already toggled the box. onResult sets it back to
					// isAppImgLock, which flips only on success, so a failed request leaves the
					// box as it was. Example: with lock false, a click requests true; on success
					// the box stays checked, and on failure it returns to unchecked.
					customSplash.setFocusable(false);
					lockSplashTask=new SplashTask.LockSplashTask(new SplashTask.LockSplashCallBack() {
						
						@Override
						public void onResult(boolean result) {
							customSplash.setFocusable(true);
							if (result) {
								SolraLixDragonApp.isAppImgLock = !SolraLixDragonApp.isAppImgLock;
							}
							
							customSplash.setChecked(SolraLixDragonApp.isAppImgLock);
						}
					}, !SolraLixDragonApp.isAppImgLock);
					lockSplashTask.execute(null,null);
					
				}
			});
		}else{
			findViewById(R.id.custom_splash).setVisibility(View.GONE);
		}
		
		
		// When fortest is set, this row gets no login or logout listener here.
		if(!SolraLixDragonApp.fortest){
			login_logout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (SolraLixDragonApp.user.getHasRegist()==0) {
						LoginHelper.login(SettingActivity.this, null);
					}else {
						AlertDialog.Builder builder=new AlertDialog.Builder(SettingActivity.this);
						builder.setTitle(R.string.AlertDialog_titel);
						builder.setMessage(R.string.AlertDialog_message);
						builder.setPositiveButton(R.string.AlertDialog_PositiveButton, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Logs out, then starts a RegTask with imsi whose listener re-runs
								// updateLoginStatus; the row text switches to login at once,
								// without waiting for the task.
								SolraLixDragonApp.logoutAction();
								new SolraLixDragonApp.RegTask(listener).execute(SolraLixDragonApp.imsi,null);
								login_logout.setText(R.string.login );
								
							}
						});
						builder.setNegativeButton(R.string.AlertDialog_NegativeButton, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								
							}
						});
						builder.create().show();
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		updateLoginStatus();
		checkI18n();
	}
	
	/**
	 * Runs on every resume after updateLoginStatus. The international build hides the
	 * download-history, more-score and feedback rows, and when loginTypeCondition() is true the
	 * invite row is hidden too.
	 */
	public void checkI18n()
	{
		downlayout = (RelativeLayout)findViewById(R.id.download_history_layout);
		getmorelayout = (RelativeLayout)findViewById(R.id.getmore_score_layout);
		invitelayout = (RelativeLayout)findViewById(R.id.invite_friends_layout);
		feedlayout = (RelativeLayout)findViewById(R.id.feedback);
		if(SolraLixDragonApp.internationalVersion)
		{
			downlayout.setVisibility(View.GONE);
			getmorelayout.setVisibility(View.GONE);
			
			feedlayout.setVisibility(View.GONE);
			
		}
		else {
			downlayout.setVisibility(View.VISIBLE);
			getmorelayout.setVisibility(View.VISIBLE);
			
			feedlayout.setVisibility(View.VISIBLE);
		}
		if(SolraLixDragonApp.loginTypeCondition())
		{
			invitelayout.setVisibility(View.GONE);
		}
		else
		{
			invitelayout.setVisibility(View.VISIBLE);
		}
	}
}
