/*
 * Acts as a routing entry point: on creation it resets static menu data, loads the user account,
 * then forwards to another screen according to the launching intent's extras. Requests from
 * another app of type 1 open SquareActivity and stop there. Notification launches pick a
 * NotifyTool destination from the notice type and report the notice to the server in the
 * background. Other launches, unless marked quit, send the location and open SplashActivity.
 * onStart finishes the activity when the quit extra is set, so a quit launch only does the shared
 * reset.
 */
package com.solralix.x63;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.solralix.local.SkinSp;
import com.solralix.local.UserInfoSp;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.entity.MenuItem;
import com.solralix.x63.entity.Notice;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.utils.NotifyTool;
import com.solralix.x63.utils.dLog;
import com.umeng.analytics.MobclickAgent;

public class QuitActivity extends AnalyticBaseActivity {

	static final String LOGTAG = "quit";

	Thread umengTh = new Thread(new Runnable() {

		@Override
		public void run() {
			MobclickAgent.updateOnlineConfig(QuitActivity.this);
		}
	});


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);

		dLog.d("crash","QuitActivity.oncreate");
		SkinSp.getSkinsp();
		// Static menu data is cleared together with the channel data behind it, so both are
		// rebuilt on the next load.
		MenuItem.menus.clear();
		FindModule.findData = null;	// the channels that gave the menus are loaded again with them
		Intent ii = getIntent();
		String pid = ii.getStringExtra("appid");
		boolean isShortCut = ii.getBooleanExtra("isshortcut", false);
		boolean quit = ii.getBooleanExtra("quit", false);
		boolean notify = ii.getBooleanExtra("fromnotify", false);
		// The test flag chooses between a test account and the account stored in the database.
		if (SolraLixDragonApp.fortest) {
			UserInfoSp.initAccountForTest();
		} else {
			UserInfoSp.initAccoutFromDb();
		}

		boolean fromOtherApp = ii.getBooleanExtra("fromother", false);
		// Only type 1 is handled; other values fall through to the notify and normal paths below.
		if (fromOtherApp) {
			int fromType = ii.getIntExtra("fromother_type", 0);
			switch (fromType) {
			case 1:

				// When the metadata pid is "133", FTangMainActivity starts first and
				// SquareActivity is started after it in every case.
				if(SolraLixDragonApp.metedataPid.equals("133")){
					Intent it1 = new Intent(this,
							FTangMainActivity.class);

					it1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it1);
				}

				
				
					Intent it1=new Intent(SolraLixDragonApp.app,SquareActivity.class);
					it1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it1);
				
				// Returning here skips the location send, the splash launch and checkSplash.
				return;
			default:
				break;
			}

		}

		if (notify) {

			if(SolraLixDragonApp.metedataPid.equals("133")){
				Intent it1 = new Intent(this,
						FTangMainActivity.class);

				it1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it1);
			}

			// Notice types with no branch below, for example 0, go to the board screen.
			final Notice notice = (Notice) ii.getSerializableExtra("notice");
			if (notice.getType() == 11) {
				NotifyTool.gotoMessage(this);
			} else if (notice.getType() == 77) {
				NotifyTool.gotoUserHome(this, notice);
			} else if (notice.getType() == 122) {
				NotifyTool.gotoChat(this);
			} else if (notice.getType() == 134) {
				NotifyTool.gotoMessage(this);
			} else if (notice.getType() == 135) {
				NotifyTool.gotoTask(this);
			} else if (notice.getType() == 58) {
				NotifyTool.gotoContent(this, notice.getStartPoint());
			} else if(notice.getType() == 139){
				NotifyTool.gotoTuanMemberNotify(this, notice);
			} else if(notice.getType() == 138){
				NotifyTool.gotoTuanChat(this, notice);
			} else if(notice.getType() == 146){
				NotifyTool.gotoGift(this);}
			else {
				NotifyTool.gotoBoard(this);
			}
			// Runs off the UI thread because it is a network call; its result is not read.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String url = SolraLixDragonApp.BASE_URL + "imessage/active.json?uid=" + SolraLixDragonApp.myuserid +
							"&token="+SolraLixDragonApp.token+ 
							"&id="+notice.getId();
					ServerStub.JSONRequest(url, true, false);
				}
			}).start();
			
		} else if (!quit) {
			SolraLixDragonApp.sendLocation(this);
			
			Intent it1 = new Intent(this, SplashActivity.class);

			// For shortcut launches the pid from the intent is stored in Constants.PID before the
			// splash screen opens.
			if (isShortCut) {
				Constants.PID = pid;
				it1.putExtra("isshortcut", true);
			}

			startActivity(it1);

		}
		Log.d("uncaughtException", "quit start");
		// The splash check runs after both the notification and normal paths, but not for quit
		// launches.
		if (!quit) {
			checkSplash();
		}

	}
	
	private void checkSplash(){
		new SolraLixDragonApp.GetSplashTask(this).executeA(null, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		dLog.d("crash","QuitActivity.onStart");
		// Same extra as in onCreate, so a quit launch closes right after its state reset.
		boolean quit = getIntent().getBooleanExtra("quit", false);
		if (quit) {

			QuitActivity.this.finish();

		}
	}

}
