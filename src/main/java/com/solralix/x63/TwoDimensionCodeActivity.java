/*
 * Shows the app's QR code screen with the app name and version, the support e-mail and, except in
 * the international build, a group contact line. The isMain intent extra picks between the
 * app-wide main QR image URL and the other QR URL for Picasso to load, while the tag is set to the
 * other QR value in both cases.
 */
package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.squareup.picasso.Picasso;

public class TwoDimensionCodeActivity extends AnalyticBaseActivity {
TextView appName,qqEmail,qqNum;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.qr_code);
		
		boolean isMain = getIntent().getBooleanExtra("isMain", false);
		appName = (TextView)findViewById(R.id.app_name);
		// If getVersionName returns null, string concatenation puts the text null after the dash.
		appName.setText(SolraLixDragonApp.app.getString(R.string.app_name)+"-"+getVersionName());
		
		qqEmail = (TextView)findViewById(R.id.qq_email);
		qqEmail.setText(getString(R.string.custom_email)+getString(R.string.custom_email_address));
		
		TextView qqnum=(TextView)findViewById(R.id.qq_num);
		// The international build hides the group contact line instead of filling it.
		if(SolraLixDragonApp.internationalVersion)
		{
			qqnum.setVisibility(View.GONE); 
		}
		else
		{
			qqnum.setText(getString(R.string.custom_Qqun)+getString(R.string.custom_QQ));
		}
		ImageView imageView = (ImageView) findViewById(R.id.qrcode);
		if (isMain) {
			imageView.setTag(SolraLixDragonApp.qrcode);
			Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.mainQrocde).into(imageView);

		}else {
			imageView.setTag(SolraLixDragonApp.qrcode);
			Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.qrcode).into(imageView);
		}
		
	}
	/**
	 * Reads this package's versionName from PackageManager; on NameNotFoundException it prints the
	 * stack trace and returns null.
	 */
	private String getVersionName() {
		    PackageManager packageManager = getPackageManager();
		    PackageInfo packInfo;
		    String version = null;
		    try {
		       packInfo = packageManager.getPackageInfo(getPackageName(),0);
		        version = packInfo.versionName;
		    } catch (NameNotFoundException e) {
		        e.printStackTrace();
		    };
		    return version;
	}
}
