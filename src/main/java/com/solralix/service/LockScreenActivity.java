package com.solralix.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.utils.ResHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The star lock screen. With "editor" it is the setting page (switch it on or off); otherwise it
 * is the lock itself, shown over the keyguard when the screen goes off: the star's kept splash
 * picture, the time, and an unlock button.
 */
public class LockScreenActivity extends AnalyticBaseActivity {

	/**
	 * This is the same file LockScreenSp clears on logout, which also resets the switch.
	 */
	private static final String SP_NAME = "lockscreen";
	private static final String KEY_ENABLED = "enabled";

	public static boolean isEnabled(Context context) {
		// Off unless the user has switched it on.
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		boolean editor = getIntent().getBooleanExtra("editor", false);
		if (editor) {
			setContentView(R.layout.lock_screen_setting);
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			CheckBox enable = (CheckBox) findViewById(R.id.lock_enable);
			enable.setChecked(isEnabled(this));
			enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Stored before the service is started, because its onStartCommand reads this
					// flag and stops itself when it is off.
					getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, isChecked).commit();
					Intent service = new Intent(LockScreenActivity.this, LockScreenService.class);
					if (isChecked) {
						startService(service);
					} else {
						stopService(service);
					}
				}
			});
			showPicture((ImageView) findViewById(R.id.lock_image));
		} else {
			// FLAG_SHOW_WHEN_LOCKED lets this screen show above the keyguard.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.lock_screen_layout);
			((TextView) findViewById(R.id.lock_time)).setText(new SimpleDateFormat("HH:mm").format(new Date()));
			showPicture((ImageView) findViewById(R.id.lock_image));
			findViewById(R.id.lock_unlock).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlocking only finishes this activity.
					finish();
				}
			});
		}
	}

	/** The splash picture the app keeps for the star (its bundled one until one is downloaded). */
	private void showPicture(ImageView image) {
		image.setImageDrawable(ResHandler.getDrawableByName(SolraLixDragonApp.splash));
	}
}
