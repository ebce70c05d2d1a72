/*
 * Settings screens check for an update when created and show either a new-version marker or the
 * installed version text. Subclasses must assign both remind views before the update callback
 * arrives, since onUpdate uses them without null checks.
 */
package com.solralix.x63;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solralix.x63.Analytics.AnalyticBaseActivity;
import com.solralix.x63.entity.Version;
import com.solralix.x63.http.Constants;

public class BaseSettingActivity extends AnalyticBaseActivity {
	public TextView mNewversion_remind_img;
	public TextView mNewversion_remind_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SolraLixDragonApp.GetUpdateInfoTask(this, Constants.PACKAGENAME,l).executeA(new String[]{null,null});
	}

	/**
	 * Status 2 or 3 shows the image marker. Any other status, or a null version, shows "$var" in
	 * verson_num replaced with the installed version name. The result, null included, is then
	 * stored in SolraLixDragonApp.version.
	 */
	private SolraLixDragonApp.UpdateListener l = new SolraLixDragonApp.UpdateListener() {

		@Override
		public void onUpdate(Context context, Version version) {
			if(version!=null){
				
				if(version.getStatus()==2||version.getStatus()==3){

					mNewversion_remind_text.setVisibility(View.GONE);
					mNewversion_remind_img.setVisibility(View.VISIBLE);
				}else {
					mNewversion_remind_img.setVisibility(View.GONE);
					mNewversion_remind_text.setVisibility(View.VISIBLE);
					mNewversion_remind_text.setText(SolraLixDragonApp.app.getResources().getString(R.string.verson_num).replace("$var", getVersionName()));
				}
				
			}else{

				mNewversion_remind_img.setVisibility(View.GONE);
				mNewversion_remind_text.setVisibility(View.VISIBLE);
				mNewversion_remind_text.setText(SolraLixDragonApp.app.getResources().getString(R.string.verson_num).replace("$var", getVersionName()));
			
			}
			SolraLixDragonApp.version = version;
		}
	};
	/**
	 * Reads versionName from this app's own package info and returns null if the lookup fails.
	 */
	public  String getVersionName() { 
		PackageManager packageManager = getPackageManager(); 
		String VersionName=null; 
		try { 
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0); 
			VersionName= packInfo.versionName; 

		} catch (PackageManager.NameNotFoundException e) { 
			e.printStackTrace(); 
		} 
		return VersionName; 
	}
}
