/*
 * Shows a splash image, waits, then opens the main screen chosen from
 * SolraLixDragonApp.metedataPid and closes itself. onCreate starts a Picasso load and a worker
 * thread that looks up a drawable by name. After posting that drawable to the image view, the
 * worker starts startTh, which sleeps 3000 ms and messages msgHandler to do the routing. A
 * separate button saves the wallpaper on its own thread.
 */
package com.solralix.x63;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.solralix.local.AppConfig;
import com.solralix.local.SkinSp;
import com.solralix.local.SplashSp;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.utils.ResHandler;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.dLog;
import com.squareup.picasso.Picasso;

public class SplashActivity extends AnalyticBaseActivity {
	ImageView imageView;
	Drawable drawable;
	ImageView saveWallPaper;
	/**
	 * Set from the "isshortcut" launch extra and read only on the "133" route.
	 */
	private boolean shortCut = false;
	/**
	 * Chooses the main screen by metedataPid. "133" opens FTangMainActivity, and from a shortcut
	 * SquareActivity is opened on top of it. The international and test ids open
	 * IndiaMainBoardActivity, the football id opens FootballMainBoardActivity, and any other id
	 * opens SquareActivity. The splash closes afterwards. A splash the user has already left (back)
	 * opens nothing.
	 */
	private final Handler msgHandler = new Handler() {
		// The no-argument Handler is created while the activity is constructed on the main thread,
		// so it binds to the main looper. This code therefore runs on the UI thread even though
		// startTh sends the message.
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			SkinSp.getSkinsp();
			if (SolraLixDragonApp.metedataPid.equals("133")) {
				Intent intent = new Intent(SplashActivity.this, FTangMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				if(shortCut){
					Intent intent1=new Intent(SplashActivity.this,SquareActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
				}
			}
			else{
				
				if(SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_INTERNATIONAL_APPID)){
					Intent intent = new Intent(SplashActivity.this, IndiaMainBoardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else if(SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_FOOTBALL_STARS_APPID)){
					Intent intent = new Intent(SplashActivity.this, FootballMainBoardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
				} else if(SolraLixDragonApp.metedataPid.equals(AppConfig.DEFAULT_TEST_APPID)){
					Intent intent = new Intent(SplashActivity.this, IndiaMainBoardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
				} else{
					Intent intent = new Intent(SplashActivity.this, SquareActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			finish();
		}
	};

	/**
	 * A Thread can be started only once. onCreate starts this one from the worker's finally block,
	 * so the delay begins even if posting the drawable throws.
	 */
	Thread startTh = new Thread(new Runnable() {

		@Override
		public void run() {
			Utils.RealSleep(3000);
			final Message msg = new Message();
			msgHandler.sendMessage(msg);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.splash);
		shortCut = getIntent().getBooleanExtra("isshortcut", false);
		imageView = (ImageView) findViewById(R.id.splash_image);
		
		// Two pids get a different placeholder; in both cases SplashSp.getSplash() is loaded into
		// the same view.
		if(SolraLixDragonApp.metedataPid.equals("151") || SolraLixDragonApp.metedataPid.equals("1000030"))
			Picasso.with(SolraLixDragonApp.app).load(SplashSp.getSplash()).placeholder(R.drawable.heyi)
			.into(imageView);
		else
			Picasso.with(SolraLixDragonApp.app).load(SplashSp.getSplash()).placeholder(R.drawable.phone)
			.into(imageView);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Both this lookup and the Picasso load write into imageView, so whichever
				// completes last stays on screen. The splash lasts at least the lookup time plus
				// the 3000 ms sleep.
				final Drawable drawable = ResHandler.getDrawableByName(SolraLixDragonApp.splash);
				try {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							imageView.setImageDrawable(drawable);
						}
					});
				} catch (Exception e) {
					dLog.e("start_error", "", e);
				}finally{
					startTh.start();
				}
				
			}
		}).start();
		
		saveWallPaper = (ImageView) findViewById(R.id.save_wallpaper);
		saveWallPaper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Saving runs off the UI thread and neither delays nor cancels the timed routing.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Utils.saveWallPaper(getApplicationContext());
					}
				}).start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the shown bitmap only when the drawable field is non-null and the view
		// currently holds a BitmapDrawable.
		if(imageView!=null){
			if(this.drawable!=null){
				Drawable imageDrawVawable=imageView.getDrawable();
				if(imageDrawVawable instanceof BitmapDrawable){
					BitmapDrawable bivBitmapDrawable=(BitmapDrawable) imageDrawVawable;
					bivBitmapDrawable.getBitmap().recycle();
				}
			}
		}
	}
}
