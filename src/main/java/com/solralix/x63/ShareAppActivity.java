/*
 * Lets the user pick social platforms and post an invite text, optionally with an image file from
 * the "my_bmp" extra. The selection lives in snsidMap: onCreate pre-selects the platform from the
 * "snsid" extra, and each platform button toggles its entry through a callback given to
 * LoginHelper.login. On share, checkThree turns the selection into shareTypes. Without an image,
 * ShareAppTask runs at once with mid "0". Otherwise the file goes to FileUploadService and the
 * share waits for the upload broadcast, which supplies the mid. The receiver is registered at the
 * end of onCreate and unregistered in onDestroy.
 */
package com.solralix.x63;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solralix.service.FileUploadService;
import com.solralix.widget.SNSView;
import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.ShareAppTask;
import com.solralix.x63.utils.DialogMag;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ShareAppActivity extends AnalyticBaseActivity{
	
	ImageView back;
	TextView share;
	ImageView zone;
	ImageView sina;
	ImageView renren;
	ImageView tengxun;
	private ViewFlipper flipper;
	private EditText content;
	private File bmp;
	private ShareAppTask task;
	XFile xFile;
	Dialog waiting;
	
	 /**
     * 记录每个分享平台（snsid）是否被选中
     */
	private HashMap<Integer, Boolean> snsidMap = new HashMap<Integer, Boolean>();
	
	/**
	 * A comma-terminated list of server SNS ids, rebuilt by checkThree on each share tap.
	 * startShare reads it later, which can be after the upload has finished.
	 */
	private String shareTypes = "";
	
	/**
	 * Runs when FileUploadService reports completion. The waiting dialog is dismissed whatever the
	 * payload holds. Only the first file's mid is shared, and a missing or empty "files" list
	 * shares nothing.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
			ArrayList<XFile> fs = (ArrayList<XFile>)intent.getSerializableExtra("files");
			if (fs != null&& fs.size()>0) {
				String mids = fs.get(0).getMid();
				startShare(mids);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.publicshare);
		
		bmp = (File) getIntent().getSerializableExtra("my_bmp");
		// A missing extra stores key -1 as true; setupButton then highlights no button for it.
		snsidMap.put(getIntent().getIntExtra("snsid", -1), true);
		flipper = (ViewFlipper) findViewById(R.id.image_flipper);
		content = (EditText) findViewById(R.id.content);
		
		// The invite text carries the current user id and Constants.APP_URL, so
		// SolraLixDragonApp.user must be set before this screen opens.
		String contentStr = "#"+getResources().getString(R.string.app_name)+"#"+":我加入了AppStore排名No.1的"+getResources().getString(R.string.app_name)+"专属爱屁屁。打榜、刷屏、接送机,大家Hi起来。不想out就赶紧戳一个。我邀请你加入，我的ID是"+SolraLixDragonApp.user.getId()+"，"+Constants.APP_URL;
		content.setText(contentStr);
		share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// At least one snsidMap entry must be true for shareTypes to be non-empty; otherwise a
			// prompt is shown and nothing is sent.
			if (checkThree()) {
				if (bmp == null) {
					startShare("0");
				}else {
					uploadImage();
				}
			} else {
				DialogMag.buildDialog2(ShareAppActivity.this, getString(R.string.prompt), getString(R.string.sharenull)).show();
			}	
		}});
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tengxun = (ImageView) findViewById(R.id.tenxun);
		this.tengxun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The toggle runs as the listener handed to LoginHelper.login, and
				// onActivityResult invokes LoginHelper.l after a successful result with request
				// code 1.
				LoginHelper.login(ShareAppActivity.this,
						2,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A selected entry is switched off. An unselected or absent entry
								// is switched on only if checkLogin finds the account bound;
								// otherwise it stays off while the SNS login starts.
								if (snsidMap.get(2) != null && snsidMap.get(2)) {
									tengxun.setBackgroundResource(R.drawable.share_qq_);
									snsidMap.put(2, false);
								} else {
									if (checkLogin(2)) {
										tengxun.setBackgroundResource(R.drawable.share_qq);
										snsidMap.put(2, true);
									}
								}

							}

						});
			}

		});

		sina = (ImageView) findViewById(R.id.sina);
		this.sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LoginHelper.login(ShareAppActivity.this,
						0,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// The same toggle as for id 2, here for id 0 with the Sina
								// drawables; renren and zone below use ids 1 and 5.
								if (snsidMap.get(0) != null && snsidMap.get(0)) {
									sina.setBackgroundResource(R.drawable.share_sina_);
									snsidMap.put(0, false);
								} else {
									if (checkLogin(0)) {
										sina.setBackgroundResource(R.drawable.share_sina);
										snsidMap.put(0, true);
									}
								}
							}

						});
			}

		});
		renren = (ImageView) findViewById(R.id.renren);
		this.renren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LoginHelper.login(ShareAppActivity.this,
						1,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (snsidMap.get(1) != null && snsidMap.get(1)) {
									renren.setBackgroundResource(R.drawable.share_renren_);
									snsidMap.put(1, false);
								} else {
									if (checkLogin(1)) {
										renren.setBackgroundResource(R.drawable.share_renren);
										snsidMap.put(1, true);
									
									}
								}
							}

						});
			}

		});
		zone = (ImageView) findViewById(R.id.zone);
		this.zone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LoginHelper.login(ShareAppActivity.this,
						5,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (snsidMap.get(5) != null && snsidMap.get(5)) {
									zone.setBackgroundResource(R.drawable.share_zone_);
									snsidMap.put(5, false);
								} else {
									if (checkLogin(5)) {
										zone.setBackgroundResource(R.drawable.share_zone);
										snsidMap.put(5, true);
									}
								}
							}

						});
			}

		});
		setupImageView();
		setupButton(getIntent().getIntExtra("snsid", -1));
		// Only broadcasts from senders holding SolraLixDragonApp.BROADCAST_PERMISSION reach
		// uploadReceiver. This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(uploadReceiver, new IntentFilter("com.solralix.xingji.alluploaded"), SolraLixDragonApp.BROADCAST_PERMISSION, null);
	}
	
	/**
	 * Returns false and starts the SNS login for snsid 2 and 5 without QQ, 0 without Sina, and 1
	 * without Renren. It clears SolraLixDragonApp.bind before the login starts.
	 */
	private boolean checkLogin(int snsid) {
		boolean canGo = true;
		if ((!SolraLixDragonApp.user.isHasQQ()  && snsid == 2) 
			||(!SolraLixDragonApp.user.isHasSina()  && snsid == 0) 
			||(!SolraLixDragonApp.user.isHasRenren()  && snsid == 1) 
			||(!SolraLixDragonApp.user.isHasQQ()  && snsid == 5)) {
			canGo = false;
			SolraLixDragonApp.bind = false;
			SNSView.SNSLogin(snsid, this);
		} 
		return canGo;
	}
	
	private boolean checkThree(){
		shareTypes = "";
		// Each true entry adds its server id plus a comma, in HashMap order rather than click
		// order, so two picks give a string shaped like "a,b,". An all-false map leaves it empty,
		// and the method returns false.
		Iterator<Integer> keys = snsidMap.keySet().iterator();
		while (keys.hasNext()) {
			
			Integer key = keys.next();
			if (snsidMap.get(key)) {
				shareTypes+=SNSView.getServerSNSID(key)+",";
			}
			
		}
		return shareTypes.length()>0;
	}
	
	/**
	 * Adds one centre-cropped ImageView to the flipper and has Picasso load the file into it
	 * asynchronously. Without an image, the flipper keeps the visibility set by the layout.
	 */
	private void setupImageView() {
		if (bmp !=  null) {
			flipper.setVisibility(View.VISIBLE);
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Picasso.with(SolraLixDragonApp.app).load(bmp)
			.into(imageView);
			flipper.addView(imageView);
		}
	}
	
	// snsid: 0 新浪, 1 人人, 2 腾讯, 5 QQ空间
	private void setupButton(int snsid) {
		switch (snsid) {
		case 0:
			this.sina.setBackgroundResource(R.drawable.share_sina);
			break;

		case 1:
			this.renren.setBackgroundResource(R.drawable.share_renren);
			break;
		case 2:
			this.tengxun.setBackgroundResource(R.drawable.share_qq);
			break;
		case 5:
			this.zone.setBackgroundResource(R.drawable.share_zone);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled. On success it invokes LoginHelper.l and re-highlights
		// the platform from the launch extra; setupButton changes only the drawable, not snsidMap.
		// Any other result code for request 1 closes the screen.
		if(resultCode == RESULT_OK && requestCode == 1){
			if(LoginHelper.l!=null){
				LoginHelper.l.onClick(null);
			}
			setupButton(getIntent().getIntExtra("snsid", -1));
		}else if(requestCode == 1){
			finish();
		}
	}
	
	/**
	 * Describes the file as an XFile and hands it to FileUploadService from a worker thread, then
	 * shows the waiting dialog; the share continues in uploadReceiver. An exception while building
	 * the XFile skips both the upload and the dialog.
	 */
	private void uploadImage(){
		
		try {
			xFile = new XFile();
			xFile.setType(300);
			xFile.setName(bmp.getName());
			xFile.setFullPath(bmp.getPath());
			xFile.setSize(bmp.length());
			
			new Thread(new Runnable() {
			
				@Override
				public void run() {
					com.solralix.x63.entity.ArrayList<XFile> fs = new com.solralix.x63.entity.ArrayList<XFile>();
					fs.add(xFile);
					Intent it = new Intent(ShareAppActivity.this, FileUploadService.class);
					it.putExtra("files", fs);
					startService(it);
				}
			}).start();
			waiting = DialogMag.buildDialog2(this, getString(R.string.prompt), getString(R.string.waiting));
			waiting.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the shareTypes from the last checkThree call and the text as it stands at this moment,
	 * which after an upload may differ from the text at the moment share was tapped.
	 */
	private void startShare(String mid){
		task = new ShareAppTask(this, mid, shareTypes, content.getText().toString());
		task.executeA(null,null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(uploadReceiver);
	}
}
