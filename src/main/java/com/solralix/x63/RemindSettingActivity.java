/*
 * Shows the current user's reminder settings, read through RemindSqlManager, as three check boxes.
 * Each toggle is written back to the database at once. The sound and vibrate rows are hidden
 * whenever news reminders are off. The time and type rows each open another screen, passing a
 * fresh copy of the stored settings.
 */
package com.solralix.x63;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.db.RemindSqlManager;
import com.solralix.x63.entity.RemindEntity;
import com.solralix.x63.http.Constants;

import java.util.HashMap;

public class RemindSettingActivity extends AnalyticBaseActivity {
	/**
	 * Read when the activity is built, so a signed-in user must already exist.
	 */
	private String UserID = SolraLixDragonApp.user.getId();
	public static String timeKey = "remindTime";
	public static String typeKey = "remindType";
	public static String userID = "UserID";
	private RemindEntity remindEntity;
	private HashMap<String, Object> rementityMap;
	private RemindSqlManager remManager;
	private CheckBox mGetnews_check, mCound_check, mShake_check;
	private RelativeLayout mShake, mCound, mTime_frame, mType;
	private LinearLayout mRemind_invisibletitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 	
		setContentView(R.layout.remind_setting);
		remManager = RemindSqlManager.getInstance(SolraLixDragonApp.app);
		remManager.initUser(SolraLixDragonApp.myuserid, Constants.PID);
		remindEntity = new RemindEntity();
		remindEntity = remManager.selectRemindTable(UserID, Constants.PID);
		rementityMap = new HashMap<String, Object>();
		initView();
		clickView();
	}


	public void initView() {
		// A stored value of 1 means on, and any other value means off.
		boolean isCheck = remindEntity.getNews_check() == 1 ? true : false;
		mGetnews_check = (CheckBox) findViewById(R.id.getnews_check);
		mGetnews_check.setChecked(isCheck);
		mCound_check = (CheckBox) findViewById(R.id.sound_check);
		mCound_check.setChecked(remindEntity.getSound() == 1 ? true : false);
		mShake_check = (CheckBox) findViewById(R.id.shake_check);
		mShake_check.setChecked(remindEntity.getVibractor() == 1 ? true : false);
		mCound = (RelativeLayout) this.findViewById(R.id.sound);
		mShake = (RelativeLayout) this.findViewById(R.id.shake);
		mTime_frame = (RelativeLayout) this.findViewById(R.id.time_frame);
		mType = (RelativeLayout) this.findViewById(R.id.type_relative);
		mRemind_invisibletitle = (LinearLayout) this.findViewById(R.id.remind_invisibletitle);
		// The sound and vibrate rows follow the news box, both here and in the listener.
		if (!mGetnews_check.isChecked()) {
			mCound.setVisibility(View.GONE);
			mShake.setVisibility(View.GONE);
			mRemind_invisibletitle.setVisibility(View.GONE);
		} else {
			mCound.setVisibility(View.VISIBLE);
			mShake.setVisibility(View.VISIBLE);
			mRemind_invisibletitle.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Must run after initView. It also attaches listeners only after the initial setChecked calls,
	 * so loading the screen writes nothing back.
	 */
	public void clickView() {
		mGetnews_check.setOnCheckedChangeListener(cheChangeListener);
		mCound_check.setOnCheckedChangeListener(cheChangeListener);
		mShake_check.setOnCheckedChangeListener(cheChangeListener);
		mTime_frame.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The settings are re-read so the next screen sees toggles saved here since
				// onCreate.
				RemindEntity rem = new RemindEntity();
				rem = remManager.selectRemindTable(UserID, Constants.PID);
				Bundle bun = new Bundle();
				bun.putSerializable(timeKey, rem);
				Intent time_intent = new Intent(RemindSettingActivity.this,RemindTimeActivity.class);
				time_intent.putExtras(bun);
				time_intent.putExtra(userID, UserID);
				startActivity(time_intent);
			}
		});
		mType.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				RemindEntity rem = new RemindEntity();
				rem = remManager.selectRemindTable(UserID, Constants.PID);
				Bundle bun = new Bundle();
				bun.putSerializable(typeKey, rem);
				Intent time_intent = new Intent(RemindSettingActivity.this,ClassifiedInfoActivity.class);
				time_intent.putExtras(bun);
				// UserID must be numeric or parseInt throws. This screen receives the id as an
				// int, while the time screen gets it as a String under the same key.
				time_intent.putExtra(userID, Integer.parseInt(UserID));
				startActivity(time_intent);
			}
		});
	}
	/**
	 * rementityMap is never cleared. Each update therefore resends every key set so far, so after
	 * toggling sound, a later vibrate update also carries SOUND.
	 */
	private OnCheckedChangeListener cheChangeListener =new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.getnews_check:
				if(isChecked){
					rementityMap.put(RemindEntity.NEWS_CHECK, 1);
					remManager.updateRemindTable(rementityMap,UserID,Constants.PID);
					mCound.setVisibility(View.VISIBLE);
					mShake.setVisibility(View.VISIBLE);
					mRemind_invisibletitle.setVisibility(View.VISIBLE);
				}else{
					rementityMap.put(RemindEntity.NEWS_CHECK, 0);
					remManager.updateRemindTable(rementityMap,UserID,Constants.PID);
					mRemind_invisibletitle.setVisibility(View.GONE);
					mCound.setVisibility(View.GONE);
					mShake.setVisibility(View.GONE);
				}
				break;
			case R.id.sound_check:
				// The box's own state is read, which matches isChecked, and stored as 1 or 0.
				int sound = mCound_check.isChecked() ? 1 : 0 ;
				rementityMap.put(RemindEntity.SOUND, sound);
				remManager.updateRemindTable(rementityMap,UserID,Constants.PID);
				break;
			case R.id.shake_check:
				int shake = mShake_check.isChecked() ? 1 : 0 ;
				rementityMap.put(RemindEntity.VIBRACTOR, shake);
				remManager.updateRemindTable(rementityMap,UserID,Constants.PID);
				break;
			}

		}
	};
}
