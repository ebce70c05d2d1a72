/*
 * Builds image URLs from three base URLs, and launches another app by package name or opens a
 * download page when that app is missing. The base URLs are mutable statics that setBaseMeidaUrl
 * switches on SolraLixDragonApp.internationalVersion, so any URL built before that call uses the
 * defaults. Each URL builder logs its result through dLog before returning it. When the package is
 * not found, startMiLaActivity and the three-argument hasInstallMiLa fall back to statrMiLa.
 */
package com.solralix.mila.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.task.StartMiLaTask;
import com.solralix.x63.utils.dLog;

import java.util.List;

public class MiLaUtil {

	/**
	 * This field is not final so that setBaseMeidaUrl can swap the host.
	 */
	public static String BASE_PICTURE_URL = "http://p1.image-cdn.example/c/";

	public static String MUSIC_IMAGE_BASE_URL = "http://p1.image-cdn.example/am/";

	public static final String MUSIC_IMAGE_SUFFIX_PNG = "png";

	public static final String MUISC_IMAGE_SUFFIX_GIF = "gif";

	public static final String MUSIC_IMAGE_SUFFIX_JPG = "jpg";

	public static String ORIG_IMAGE_BASE_URL = "http://p1.image-cdn.example/m/";

	public static final int IMAGE_SIZE = 480;

	public static final int IMAGE_QUALITY = 50;

	public static final int IMAGE_SMALL_SIZE = 150;

	/**
	 * Joins the parts with underscores after the base URL. For example, hmid 123 with 200, 200, 2,
	 * 70 and "jpg" gives BASE_PICTURE_URL + "123_200_200_2_70.jpg".
	 */
	public static String getPictureUrl(long hmid, int width, int height,
			int type, int quality, String suffix) {
		StringBuilder sb = new StringBuilder(BASE_PICTURE_URL);
		sb.append(hmid).append("_").append(width).append("_").append(height)

		.append("_").append(type).append("_").append(quality).append(".")
				.append(suffix);
		String url = sb.toString();
		dLog.d("picture_url", "picture_url:" + url);
		return url;
	}

	/**
	 * The else branch repeats the initial field values, so calling this with internationalVersion
	 * false restores the defaults.
	 */
	public static void setBaseMeidaUrl() {
		if (SolraLixDragonApp.internationalVersion) {
			BASE_PICTURE_URL = "http://ep1.image-cdn.example/c/";
			MUSIC_IMAGE_BASE_URL = "http://ep1.image-cdn.example/am/";
			ORIG_IMAGE_BASE_URL = "http://ep1.image-cdn.example/m/";
		} else {
			BASE_PICTURE_URL = "http://p1.image-cdn.example/c/";
			MUSIC_IMAGE_BASE_URL = "http://p1.image-cdn.example/am/";
			ORIG_IMAGE_BASE_URL = "http://p1.image-cdn.example/m/";
		}
	}

	/**
	 * Uses a fixed size of 300, a fixed 0 segment and png. For example, mid 55 gives
	 * ORIG_IMAGE_BASE_URL + "55/300/0.png".
	 */
	public static String getOrigImageUrl(long mid) {
		StringBuffer imageUrl = new StringBuffer(ORIG_IMAGE_BASE_URL);
		imageUrl.append(mid).append("/").append("300").append("/").append(0)
				.append(".").append(MUSIC_IMAGE_SUFFIX_PNG);
		dLog.d("picture_url", "picture_url:" + imageUrl.toString());
		return imageUrl.toString();
	}

	/**
	 * The user id comes from SolraLixDragonApp.user, so the user must be set before this is called.
	 */
	public static String getImageUrl(int activityId, int imageIndex) {
		// The path is PID/userId/activityId/imageIndex/480/50.jpg. For example, activityId 7 and
		// imageIndex 2 give .../PID/userId/7/2/480/50.jpg.
		StringBuffer imageUrl = new StringBuffer(MUSIC_IMAGE_BASE_URL);
		imageUrl.append(Constants.PID).append("/")
				.append(SolraLixDragonApp.user.getId()).append("/")
				.append(activityId).append("/").append(imageIndex).append("/")
				.append(IMAGE_SIZE).append("/").append(IMAGE_QUALITY)
				.append(".").append(MUSIC_IMAGE_SUFFIX_JPG);
		dLog.d("picture_url", "picture_url:" + imageUrl.toString());
		return imageUrl.toString();
	}

	/**
	 * Same path as the two-argument form, but the caller supplies the user id, so
	 * SolraLixDragonApp.user is not read.
	 */
	public static String getImageUrl(int activityId, int imageIndex,
			String uid) {
		StringBuffer imageUrl = new StringBuffer(MUSIC_IMAGE_BASE_URL);
		imageUrl.append(Constants.PID).append("/").append(uid).append("/")
				.append(activityId).append("/").append(imageIndex).append("/")
				.append(IMAGE_SIZE).append("/").append(IMAGE_QUALITY)
				.append(".").append(MUSIC_IMAGE_SUFFIX_JPG);
		dLog.d("picture_url", "picture_url:" + imageUrl.toString());
		return imageUrl.toString();
	}

	/**
	 * Same as the three-argument form except that imageSize replaces the fixed 480. The quality
	 * stays at IMAGE_QUALITY.
	 */
	public static String getImageUrl(int activityId, int imageIndex,
			String uid, int imageSize) {
		StringBuffer imageUrl = new StringBuffer(MUSIC_IMAGE_BASE_URL);
		imageUrl.append(Constants.PID).append("/").append(uid).append("/")
				.append(activityId).append("/").append(imageIndex).append("/")
				.append(imageSize).append("/").append(IMAGE_QUALITY)
				.append(".").append(MUSIC_IMAGE_SUFFIX_JPG);
		dLog.d("picture_url", "picture_url:" + imageUrl.toString());
		return imageUrl.toString();
	}

	/**
	 * size fills both the width and height slots, and mid is taken as a String. For example, "9",
	 * 300, 2, 80 and "jpg" give BASE_PICTURE_URL + "9_300_300_2_80.jpg".
	 */
	public static String getFrontCoverUrl(String suffix, String mid, int size,
			int type, int quality) {
		StringBuffer sb = new StringBuffer(BASE_PICTURE_URL);
		sb.append(mid).append("_").append(size).append("_").append(size)

		.append("_").append(type).append("_").append(quality).append(".")
				.append(suffix);
		dLog.d("picture_url", "picture_url:" + sb.toString());
		return sb.toString();
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent, which sends control
	 * to the download fallback. Otherwise the method finds the package's launcher activities,
	 * starts one by explicit component and then runs StartMiLaTask.
	 */
	public static void startMiLaActivity(Activity activity,
			String packageName, String downloadUrl) {
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(
					packageName, 0);
			if (pi != null) {
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(pi.packageName);

				List<ResolveInfo> apps = activity.getPackageManager()
						.queryIntentActivities(resolveIntent, 0);

				// This takes the first match only. An empty result starts nothing.
				if (apps == null || apps.isEmpty()) {
					return;
				}
				ResolveInfo ri = apps.iterator().next();
				String resolvedPackageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;

				// The explicit ComponentName makes the intent target exactly the resolved activity
				// instead of asking the system to choose.
				Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName componentName = new ComponentName(
						resolvedPackageName, className);

				launchIntent.setComponent(componentName);
				activity.startActivity(launchIntent);

				// StartMiLaTask runs only when startActivity returned without throwing.
				new StartMiLaTask()
						.executeA(null, null);

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			statrMiLa(activity, downloadUrl);
		}
	}

	/**
	 * An empty downloadUrl produces a short toast on the application context. Any other value is
	 * opened with a VIEW intent on the given activity.
	 */
	private static void statrMiLa(Activity activity, String downloadUrl) {
		if (downloadUrl.isEmpty()) {
			Toast.makeText(SolraLixDragonApp.app, "未获取到米拉下载地址,请稍后再试...", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri contentUrl = Uri.parse(downloadUrl);
			intent.setData(contentUrl);
			activity.startActivity(intent);
			return;
		}
	}
	
	/**
	 * Returns true when the package is installed. When it is not, the method also opens the
	 * download page or toast before returning false.
	 */
	public static boolean hasInstallMiLa(Activity activity, String packageName,String downloadUrl){
		boolean isInstall = false;
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(
					packageName, 0);
			if (pi != null) {
				isInstall =  true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			statrMiLa(activity, downloadUrl);
		}
		return isInstall;
	}
	
	/**
	 * Performs the same installation check as the three-argument form, with no fallback action.
	 */
	public static boolean hasInstallMiLa(Activity activity, String packageName){
		boolean isInstall = false;
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(
					packageName, 0);
			if (pi != null) {
				
				isInstall =  true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			
		}
		return isInstall;
	}
}
