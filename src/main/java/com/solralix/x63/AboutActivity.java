/*
 * Shows the app name with its installed version name. Back closes the screen, and the QR code row
 * opens TwoDimensionCodeActivity.
 */
package com.solralix.x63;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solralix.x63.Analytics.AnalyticBaseActivity;

/**
 * About: the app name and version, and a row that opens the QR code page of the app.
 */
public class AboutActivity extends AnalyticBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.about);
		String version = "";
		try {
			// If the package lookup fails, the version stays empty and the text is just the name
			// followed by a space.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + version);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.about_qrcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, TwoDimensionCodeActivity.class);
				// isMain is true only when the metadata pid equals "133".
				intent.putExtra("isMain", SolraLixDragonApp.metedataPid.equals("133"));
				startActivity(intent);
			}
		});
	}
}
