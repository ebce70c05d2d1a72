/*
 * Builds another settings screen from layout set. initView finds the rows and sets their first
 * state, clickView attaches handlers, and onResume refreshes the announce row from the
 * registration flag. Three navigation rows and cache clearing share one listener that switches on
 * the view id. Night mode is saved through NightModeSp on each toggle, and the logout row picks
 * its target from the login status stored in AppDB.
 */
package com.solralix.x63;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.local.NightModeSp;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.fragments.DownloadParentFragment;
import com.solralix.x63.fragments.SkinFragment;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.OfflineUtil;

public class SettingActivitys extends AnalyticBaseActivity {

	private TextView mSetting_download_history,mSetting_remind,mSkin_color,mSetting_clearcache;
	private CheckBox nightMode;
	private LinearLayout mSetting_firing_announce;
	private TextView mLogOut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.set);
		// initView has to run before clickView, which uses the fields it assigns.
		initView();
		clickView();
	}

	


	public void initView() {
		mSetting_download_history=(TextView) findViewById(R.id.setting_download_history);
		mSetting_remind=(TextView) findViewById(R.id.setting_remind);
		mSkin_color=(TextView) findViewById(R.id.skin_color);
		mSetting_clearcache=(TextView) findViewById(R.id.setting_clearcache);
		mSetting_firing_announce = ((LinearLayout) findViewById(R.id.setting_firing_announce));
		mLogOut = ((TextView) findViewById(R.id.logout));
		// The announce row is shown only to registered users; onResume repeats this check so a
		// login made on another screen is picked up.
		if (SolraLixDragonApp.user.getHasRegist() == 0) {
			mSetting_firing_announce.setVisibility(View.GONE);
		}else {
			mSetting_firing_announce.setVisibility(View.VISIBLE);
		}
		nightMode = (CheckBox) findViewById(R.id.night_mode);
		// The box is checked here, before clickView attaches its listener, so restoring the saved
		// state does not call setNightMode again.
		if(NightModeSp.getNightMode()){
			nightMode.setChecked(true);
		}
	}

	public void clickView() {
		mSetting_download_history.setOnClickListener(clickListener);
		mSetting_remind.setOnClickListener(clickListener);
		mSkin_color.setOnClickListener(clickListener);
		mSetting_clearcache.setOnClickListener(clickListener);
		nightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Every change, including one made from code after clickView, is saved before
				// setMode runs.
				NightModeSp.setNightMode(isChecked);
				setMode();
			}
		});
		
		mLogOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If checkLoginStatusUser(1) is false, FirstActivity opens with main_app true.
				// Otherwise AccountNumManage opens with main_app false and CLEAR_TOP, which
				// finishes any activities above an existing AccountNumManage in the task.
				if (!AppDB.getInstance().checkLoginStatusUser(1)) {
					Intent intent = new Intent(SettingActivitys.this, FirstActivity.class);
					intent.putExtra("main_app", true);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SettingActivitys.this, AccountNumManage.class);
					intent.putExtra("main_app", false);
				    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}				
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SolraLixDragonApp.user.getHasRegist() == 0) {
			mSetting_firing_announce.setVisibility(View.GONE);
		}else {
			mSetting_firing_announce.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.title_layout).invalidate();
	}

	/**
	 * One listener serves four rows, chosen by view id; any other id falls to default and does
	 * nothing.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_download_history:
				Intent intent=new Intent(SettingActivitys.this, StubActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("action", 1);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", DownloadParentFragment.class);
				startActivity(intent);
				break;
			case R.id.setting_remind:
				Intent intent1=new Intent(SettingActivitys.this, RemindSettingActivity.class);
				startActivity(intent1);
				break;
			case R.id.skin_color:
				Intent intent2=new Intent(SettingActivitys.this, StubActivity.class);
				Bundle bundl2e=new Bundle();
				intent2.putExtra("bundle", bundl2e);
				intent2.putExtra("fragmentclass", SkinFragment.class);
				startActivity(intent2);
				break;
			case R.id.setting_clearcache:
				DialogMag.build2ButtonDialog(SettingActivitys.this,
						getString(R.string.prompt),
						getString(R.string.clearcache),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The cache is cleared off the UI thread, with no feedback when it
								// finishes.
								new Thread(new Runnable() {

									@Override
									public void run() {
										OfflineUtil.clearCache();
									}
								}).start();

							}

						}).show();
				break;
			default:
				break;
			}
		}
	};


}
