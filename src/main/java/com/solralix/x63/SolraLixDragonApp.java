/*
 * Sets up app-wide state when the process starts and keeps it in public static fields that
 * screens, tasks and receivers read and write. onCreate runs the start-up chain in setAppData.
 * That chain reads manifest meta-data to choose the product id and server base URLs, measures the
 * screen, starts a /proc/cpuinfo probe thread, and then loads the stored account or registers the
 * device through RegTask. Blocking network helpers such as getUpdateInfo, getFans,
 * syncUpdateUserInfo and backSwitch run inside AsyncTask subclasses, bare threads or the shared
 * executor. Their results come back through static fields, UpdateListener callbacks and local or
 * global broadcasts. Switching product goes from switchApp through backSwitch or SwitchAppTask to
 * updateApp, which resets per-product caches and opens SquareActivity. Most static helpers use
 * app, so they need onCreate to have run first.
 */
package com.solralix.x63;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.solralix.local.AppConfig;
import com.solralix.local.LockScreenSp;
import com.solralix.local.NightModeSp;
import com.solralix.local.SkinSp;
import com.solralix.local.SplashSp;
import com.solralix.local.UpdateVersionSp;
import com.solralix.local.UserInfoSp;
import com.solralix.local.UserNotifyTool;
import com.solralix.location.LocationHelper;
import com.solralix.location.LocationInfo;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.service.DownloadMotionThread;
import com.solralix.service.NewsService;
import com.solralix.x63.db.AppDB;
import com.solralix.x63.db.DbOperator;
import com.solralix.x63.download.DownloadManager;
import com.solralix.x63.download.IGDialogDownloadNoBackground;
import com.solralix.x63.entity.AdminInfo;
import com.solralix.x63.entity.AsyncRes;
import com.solralix.x63.entity.CheckNew;
import com.solralix.x63.entity.Fans;
import com.solralix.x63.entity.FtangTagItem;
import com.solralix.x63.entity.Market;
import com.solralix.x63.entity.PushAd;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.entity.StorePrice;
import com.solralix.x63.entity.Version;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.fragments.GroupListFragment;
import com.solralix.x63.fragments.PrivateLetterFragment;
import com.solralix.x63.http.AsyncTask;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.service.UploadDeamonService;
import com.solralix.x63.utils.DialogMag;
import com.solralix.x63.utils.ExecShell;
import com.solralix.x63.utils.ResHandler;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.dLog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SolraLixDragonApp extends Application {
	public final static String TAG = SolraLixDragonApp.class.getSimpleName();
	/**
	 * User id sent as "uid" in most requests; RegTask fills it and the token below on successful
	 * registration. An empty value after the account load makes initUserInfo start a registration.
	 */
	public static String myuserid = "";
	public static String token = "";
	/**
	 * Filled by GetSplashTask from the splash response and sent by getFans, so getFans only has a
	 * real token after a splash fetch.
	 */
	public static String producttoken = "";
	/**
	 * Compared with the "sign" int extra in updateUserReceiver; a match also relays a separate
	 * sign-action local broadcast.
	 */
	public static final int SIGN_ACTION = 1;
	/**
	 * Shared instance that syncUpdateUserInfo and RegTask refill in place with fillThis instead of
	 * replacing it.
	 */
	public static ShowUserInfo user = new ShowUserInfo();
	/**
	 * Defaults are overwritten in initScreenSize, which stores the pair in portrait order so
	 * screenheight is never less than screenwidth.
	 */
	public static int screenwidth = 480;
	public static int screenheight = 800;
	public static CheckNew checknew = new CheckNew();
	/**
	 * Local broadcast that starts a background user refresh; its optional extras "sign",
	 * "save_vistor_count" and "main_app" steer updateUserReceiver.
	 */
	public static final String UPDATE_USERINFO_ACTION = "com.solralix.update.userinfo.action";
	/**
	 * Local broadcast whose "str" extra is shown as a long toast; an empty or missing string shows
	 * nothing.
	 */
	public static final String TOAST_ACTION = "com.solralix.toast";
	/**
	 * Held by this app alone (signature level): the picked-file, uploaded-files and sign-in
	 * broadcasts go out and are taken in under it.
	 */
	public static final String BROADCAST_PERMISSION = "com.solralix.x63.permission.BROADCAST";
	public static String latitude = "";
	public static String longitude = "";
	/**
	 * Stays 7 until getDeviceDataThread runs; that thread settles it on 5, 6 or 7.
	 */
	public static int CpuArmVer = 7;
	/**
	 * Set from the fans count in parseFansJSON just before the fans-number broadcast goes out.
	 */
	public static long fansNum = 0;
	/**
	 * Device identifier sent on registration. It falls back to imei when the subscriber id is
	 * blank, and to a time-plus-random string when both are empty.
	 */
	public static String imsi;
	public static String imei;
	public static boolean bind;
	public static boolean debug;
	/**
	 * The "shortcut" preferences file, opened in onCreate; initPreferences needs it to be set.
	 */
	public static SharedPreferences preferences;
	/**
	 * Gets the Features and Processor lines from the first nine lines of /proc/cpuinfo, each
	 * followed by a space.
	 */
	public static String cpuinfo = "";
	/**
	 * Three frame bitmaps built in buildImageFrameBitmap; the height of the second one rescales
	 * DEFAULT_MUSIC_ICON_SIZE.
	 */
	public static Bitmap bOptions1;
	public static Bitmap bOptions2;
	public static Bitmap bOptions3;
	public static boolean isLePhone = false;
	public static boolean isMeizu = false;
	/**
	 * Assigned first in onCreate; static helpers, handlers and receivers use it as their Context.
	 */
	public static SolraLixDragonApp app;
	public static boolean isDialogShow = false;
	public static boolean isAppImgLock = false;
	/**
	 * Last update-check result stored by the listener l; it is null when the request or parse
	 * failed.
	 */
	public static Version version;
	public static boolean isCopyRight = false;
	public static String splash = "10";
	/**
	 * Unread counts that switchAppAction clears when the user leaves for another product.
	 */
	public static HashMap<String, Integer> unreadNewsCount = new HashMap<String, Integer>();
	/**
	 * Cached by getDbOperator on first use.
	 */
	private static DbOperator DbInstance;
	public static ArrayList<WebTab> tabs = new ArrayList<WebTab>();
	public static HashMap<String, WebTab> tabNameMap = new HashMap<String, WebTab>();
	/**
	 * Icon size measured against a 75-pixel background (DEFAULT_MUSIC_BG_SIZE);
	 * buildImageFrameBitmap scales it to the real frame height.
	 */
	public static int DEFAULT_MUSIC_ICON_SIZE = 60;
	public static int DEFAULT_MUSIC_BG_SIZE = 75;
	public static float scalex;

	public static float scaleHeight;

	public static String SHOP_URL = "";
	public static String QQNUM = "";
	public static String MAINQQNUM = "";
	public static String STARSINAUID = "";
	public static String STARSINANAME = "";
	public static String FRIENDLYLINK = "";
	public static String TAG_PHOTO_NAME = "";
	public static String SCOREROLEURL = "";
	public static String SINANICK = "";
	public static String VITASRULE = "";
	public static boolean ispad = false;
	public static String qrcode = "";
	public static String mainQrocde = "";
	public static float auto_fit_scale = 1;

	/**
	 * Level to score table filled by getMainAppSinaKey from "dicts.levelScore", with the string
	 * keys parsed as ints.
	 */
	public static SparseArray<Long> levelScoreMap = new SparseArray<>();
	public static int maxBest = 0 ;

    public static String htmlHint = "<html><p><font color='white'>您今天还能给</font><font color='red'> 100 </font><font color='white'>篇文章加精</font></p></html>";
    public static boolean fortest = false;

    public static List<Market> markets = new ArrayList<Market>();
    public static List<PushAd> pushAds = new ArrayList<PushAd>();
    public static List<String> ads = new ArrayList<String>();
    public static List<String> adRequestHeaders = new ArrayList<String>();
	
    public static int EXTEND_FANGTUAN_NUM =0;
    public static SparseArray<StorePrice> storePriceMap = new SparseArray<>();
	public static SparseArray<String> ftangsMap = new SparseArray<>();
	
	/**
	 * Set only in readAppPackInfo, when the manifest pid appears in the international_appIds asset
	 * list; it chooses which base URL set is used.
	 */
	public static boolean internationalVersion = false;
	/**
	 * Chosen in readAppPackInfo. A "server" meta-data value replaces this, BASE_PUBLISH_URL and
	 * Constants.BASE_WEB_URL with the same string.
	 */
	public static String BASE_URL = "";
	public static String BASE_PUBLISH_URL = "";
	
	public static List<FtangTagItem> ftangTags = new ArrayList<>();

	public static float density = 1;
	/**
	 * Default listener used by getUpdate. Status 2 or 3 opens the download dialog activity with
	 * the version attached. Any result, including null, is stored in version.
	 */
	private static UpdateListener l = new UpdateListener() {
		@Override
		public void onUpdate(Context mContext, Version mVersion) {
			if (mVersion != null) {
				System.out.println(mVersion);
				if (mVersion.getStatus() == 2 || mVersion.getStatus() == 3) {
					Intent i = new Intent(app,
							IGDialogDownloadNoBackground.class);
					i.putExtra("version", mVersion);
					// NEW_TASK is needed because app is the Application, not an Activity, and the
					// platform needs that flag to start an activity from such a context.
					i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
					app.startActivity(i);
				}
			}
			SolraLixDragonApp.version = mVersion;
		}

	};
	/**
	 * Turns download-thread messages into local "com.solralix.x63.downloadaction" broadcasts.
	 * Codes 2 and 3 remove the item by its "url" and report status 2, code 5 reports status 5 and
	 * keeps the item, and other codes are ignored.
	 */
	public static final Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
			case 2:
				String url = msg.getData().getString("url");
				// The item is removed before the broadcast, so receivers that reload the download
				// list no longer see it.
				DownloadManager.getInstance(this).removeItem(url);
				Intent dintent = new Intent("com.solralix.x63.downloadaction");
				dintent.putExtra("status", 2);
				// All message data, including "url", is copied onto the intent so receivers can
				// match the item.
				dintent.putExtras(msg.getData());
				LocalBroadcastManager.getInstance(app).sendBroadcast(dintent);
				break;
			case 5:
				Intent intent = new Intent("com.solralix.x63.downloadaction");
				intent.putExtra("status", 5);
				intent.putExtras(msg.getData());
				LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Registered in onCreate on the global bus under a package-suffixed action, and unregistered
	 * in onTerminate.
	 */
	private NotifyBroadcastReceiver receiver = new NotifyBroadcastReceiver();
	private BroadcastReceiver toastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getStringExtra("str");
			if (!TextUtils.isEmpty(str)) {
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			}
		}
	};
	/**
	 * Reads the extras with defaults of 0 and false, so an intent with no extras only starts a
	 * plain refresh on the non-main-app URL.
	 */
	private BroadcastReceiver updateUserReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			int sign = intent.getIntExtra("sign", 0);
			if (sign == SIGN_ACTION) {
				LocalBroadcastManager.getInstance(app).sendBroadcast(
						new Intent("com.solralix.x63.signaction"));
			}
			boolean saveVistorCount = intent.getBooleanExtra("save_vistor_count", false);
			boolean mainApp = intent.getBooleanExtra("main_app", false);
			updateUserInfo(saveVistorCount, mainApp);
		}
	};
	/**
	 * Clears the whole "shortcut" file before writing, so only one app's entry remains. Keys carry
	 * the id as a prefix; appid 12 gives "12_iconurl" and "12_appname".
	 */
	public static void initPreferences(int appid, String name, String url) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.putString(appid + "_iconurl", url);
		editor.putString(appid + "_appname", name);
		editor.commit();
	}

	@Override
	public void onCreate() {
		// Set before anything else because setAppData and every helper it calls read app.
		app = this;
		super.onCreate();
		// Mode 0 is MODE_PRIVATE.
		preferences = getSharedPreferences("shortcut", 0);
		initDebugStrictMode();
		setAppData();
		LocalBroadcastManager.getInstance(this).registerReceiver(toastReceiver, new IntentFilter(TOAST_ACTION));
		// The action has the package name appended, so builds with different package names do not
		// receive each other's notify broadcasts.
		registerReceiver(receiver, new IntentFilter("com.solralix.action.notify" +app.getPackageName()));
		LocalBroadcastManager.getInstance(this).registerReceiver(updateUserReceiver, new IntentFilter(UPDATE_USERINFO_ACTION));
		// Registers with whatever Constants.WEIXINKEY holds at this point; getMainAppSinaKey later
		// overwrites that field but is not followed by a new registration here.
		api = WXAPIFactory.createWXAPI(app, Constants.WEIXINKEY, true);
		api.registerApp(Constants.WEIXINKEY);

		FacebookSdk.sdkInitialize(this);
	}

	/**
	 * readAppPackInfo goes first because the later steps depend on the Constants.PID and base URLs
	 * it sets; initUserInfo may send a registration that carries the PID. initScreenSize starts
	 * the one-shot device thread, so this chain can run only once per process. A second
	 * Thread.start on the same thread would throw IllegalThreadStateException.
	 */
	public static void setAppData() {
		readAppPackInfo();
		initScreenSize();
		initUserInfo();
		SplashSp.getSplashsp();
		NightModeSp.getNightModeSp();
		UserNotifyTool.initUserNotifySp();
		UpdateVersionSp.initUpdateVersionSp();
		LockScreenSp.initLockScreenSp();
		// Does nothing at a fresh start because DbInstance is still null then.
		releaseDbInstance();
	}

	/**
	 * Applies a detect-all VM policy that logs and writes to DropBox; it runs on every start and
	 * does not read the debug field.
	 */
	private static void initDebugStrictMode() {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		builder.detectAll();
		builder.penaltyLog();
		builder.penaltyDropBox();
		StrictMode.VmPolicy vmp = builder.build();
		StrictMode.setVmPolicy(vmp);
	}

	private static void initScreenSize() {
		density = app.getResources().getDisplayMetrics().density;
		screenwidth = app.getResources().getDisplayMetrics().widthPixels;
		screenheight = app.getResources().getDisplayMetrics().heightPixels;
		// Landscape metrics are swapped into portrait order; 1280x720 becomes screenwidth 720 and
		// screenheight 1280.
		if (screenheight < screenwidth) {
			int temp = screenheight;
			screenheight = screenwidth;
			screenwidth = temp;
		}
		// The probe thread runs alongside the rest of start-up, so CpuArmVer, cpuinfo and the
		// maker flags may not be final yet when later steps run.
		app.getDeviceDataThread.start();
		// 获取屏幕分辨率
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();

		// Font scale factor, which unlike density also follows the user's text-size setting.
		scalex = metrics.scaledDensity;
		// 计算屏幕物理尺寸（英寸）
		float mPhysicalScreenWidth = metrics.widthPixels / metrics.densityDpi;
		float mPhysicalScreenHeight = metrics.heightPixels / metrics.densityDpi;
		Log.d("screen", "DisplayMetrics: widthPixels=" + metrics.widthPixels
				+ " xdpi=" + metrics.xdpi + " heightPixels="
				+ metrics.heightPixels + " ydpi=" + metrics.ydpi);
		Log.d("screen", "Physical screen width=" + mPhysicalScreenWidth
				+ "\", height=" + mPhysicalScreenHeight + "\"");
		// The cache directory is prepared before the frame bitmaps are built.
		Utils.initImageCacheDir();
		buildImageFrameBitmap();
	}

	private static void initUserInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) app
				.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = telephonyManager.getSubscriberId();
		imei = telephonyManager.getDeviceId();
		// Blank or whitespace subscriber ids fall back to the device id.
		if (imsi == null || (imsi != null && imsi.trim().length() == 0)) {
			imsi = imei;
		}
		if (TextUtils.isEmpty(imsi)) {
			// Last resort when both ids are empty: current millis with a random double appended.
			// It changes on every start because it is not stored here.
			imsi = String.valueOf(System.currentTimeMillis()) + Math.random();
		}
		// In normal builds the account is loaded from the database, and a registration runs when
		// no user id results; in test builds a fixed test account is loaded.
		if (!fortest) {
			UserInfoSp.initAccoutFromDb();
			if (myuserid == null || myuserid.length() == 0)
				new RegTask().execute(imsi, null);
		}else {
            UserInfoSp.initAccountForTest();
        }
	}

	/**
	 * Switches the active product: it sets the PID, saves it as the last app id, resets the skin,
	 * tips, visitor data and group cache, then opens SquareActivity for result code 1001.
	 */
	public static void updateApp(Activity context, String appid) {
		Constants.PID = String.valueOf(appid);
		AppConfig.setAppId(Constants.PID);
		AppConfig.setLastIds(String.valueOf(appid),String.valueOf(""));
		SkinSp.resetColor();
		UserNotifyTool.clearFindTips();
		UserNotifyTool.clearVisitorSp();
		if (GroupListFragment.ftuanMap != null) {
			GroupListFragment.ftuanMap.clear();
		}
		Intent intent = new Intent(context, SquareActivity.class);
		context.startActivityForResult(intent, 1001);
	}
	/**
	 * Does the same reset as the Activity overload, but does not save the last ids or start
	 * SquareActivity.
	 */
	public static void updateApp(String appid) {
		Constants.PID = String.valueOf(appid);
		AppConfig.setAppId(Constants.PID);
		SkinSp.resetColor();
		UserNotifyTool.clearFindTips();
		UserNotifyTool.clearVisitorSp();
		if (GroupListFragment.ftuanMap != null) {
			GroupListFragment.ftuanMap.clear();
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(toastReceiver);
		DbOperator.getDBOInstance().deleteAllDownloadItem();
		unregisterReceiver(receiver);
		executorService.shutdownNow();
		Intent startUploadDeamon = new Intent(this, UploadDeamonService.class);
		stopService(startUploadDeamon);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateUserReceiver);
		api.unregisterApp();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		dLog.i(TAG, "on low memory");
	}

	/**
	 * Queues a motion download and an update check. The null context means no waiting dialog is
	 * shown.
	 */
	public static void startInitAboutUserInfos() {
		updateMotion();
		getUpdate(null);
	}

	/**
	 * Both overloads queue work on the shared executor; as noted at executorService, tasks run one
	 * after another.
	 */
	public static void updateMotion() {
		app.executorService.submit(new DownloadMotionThread());
	}
	public static void updateMotion(String appId) {
		app.executorService.submit(new DownloadMotionThread(appId));
	}
	public static IWXAPI api;
	/**
	 * Guesses the ARM level from /proc/cpuinfo: 7 needs "neon" in a Features line, and otherwise
	 * the value falls to 6. An architecture line ends the scan; one containing '7' sets 7, one
	 * containing '5' sets 5, and any other stays 6. For example, architecture "7" seen before any
	 * neon Features line ends as 6.
	 */
	private Thread getDeviceDataThread = new Thread(new Runnable() {
		@Override
		public void run() {
			CpuArmVer = 6;
			boolean neon = false;
			try {
				java.lang.Process process = Runtime.getRuntime().exec(
						"cat /proc/cpuinfo");
				InputStreamReader reader = new InputStreamReader(
						process.getInputStream());
				LineNumberReader input = new LineNumberReader(reader);
				String line = "";
				String strArch = "";
				// Runs i from 1 to 9, so at most nine lines are read.
				for (int i = 1; i < 10; i++) {
					line = input.readLine();
					if (line == null) {
						break;
					}
					if (line.indexOf("architecture") > -1) {
						strArch = line.substring(line.indexOf(":") + 1,
								line.length()).trim();
						if (strArch.indexOf('7') > -1) {
							CpuArmVer = 7;
						} else if (strArch.indexOf('5') > -1) {
							CpuArmVer = 5;
						}
						// Stops at the architecture line, so Features lines after it are never
						// checked for neon.
						break;
					} else if (line.indexOf("Features") > -1) {
						strArch = line.substring(line.indexOf(":") + 1,
								line.length()).trim();
						if (strArch.indexOf("neon") > -1) {
							CpuArmVer = 7;
							neon = true;

						}
						cpuinfo += line + " ";
					} else if (line.indexOf("Processor") > -1) {
						cpuinfo += line + " ";
					}
				}

			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// A 7 without neon is lowered to 6, while a 5 from the architecture line is kept.
			if (CpuArmVer == 7) {
				if (!neon) {
					CpuArmVer = 6;
				}
			}
			// The match is case-sensitive, so only lower-case maker strings set these flags.
			if (Build.MANUFACTURER.indexOf("lenovo") > -1) {
				isLePhone = true;
			} else if (Build.MANUFACTURER.indexOf("meizu") > -1) {
				isMeizu = true;
			}
		}
	});

	/**
	 * The float cast keeps the ratio fractional: a bOptions2 height of 150 gives 60 * (150 / 75f)
	 * = 120.
	 */
	private static void buildImageFrameBitmap() {
		bOptions1 = Utils.buidlBitmapFromResource(app.getResources(),
				R.drawable.left_img_style_1);
		bOptions2 = Utils.buidlBitmapFromResource(app.getResources(),
				R.drawable.left_img_style_2);
		bOptions3 = Utils.buidlBitmapFromResource(app.getResources(),
				R.drawable.left_img_style_3);
		DEFAULT_MUSIC_ICON_SIZE = (int) (DEFAULT_MUSIC_ICON_SIZE * (bOptions2
				.getHeight() / (float) DEFAULT_MUSIC_BG_SIZE));

	}

	/**
	 * Reads the UMENG_CHANNEL, pid, starname and server meta-data. The pid loses its first
	 * character, so "x133" becomes "133". Product 133 then takes its PID from the stored last app
	 * id. A missing package only logs, and the method goes on with whatever was set.
	 */
	private static void readAppPackInfo() {
		String server = null;
		try {
			ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			Constants.PACKAGENAME = appInfo.metaData.getString("UMENG_CHANNEL");
			Constants.PID =  appInfo.metaData.getString("pid");
			if (Constants.PID != null) {
				Constants.PID = Constants.PID.substring(1);
				metedataPid = Constants.PID;
				// The asset is split on commas and compared by exact equality; "12,133" yields
				// "12" and "133", and surrounding spaces or line breaks stop a match.
				String appIds = getInternationalAppIds();
				if (appIds != null) {
					String[] idArray = appIds.split(",");
					if (idArray != null && idArray.length > 0) {
						for (int i = 0; i < idArray.length; i++) {
							if (idArray[i].equals(metedataPid)) {
								internationalVersion = true;
								break;
							}
						}
					}
				}

			}
			Constants.NAME = appInfo.metaData.getString("starname");
			server = appInfo.metaData.getString("server");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// AppConfig is loaded before getLastAppId is read on the next lines.
		AppConfig.getAppConfig();
		// For "133", Constants.PID becomes the last used app id while metedataPid keeps "133";
		// gotoMainApp relies on that difference.
		if (metedataPid.equals("133")) {
			Constants.PID = AppConfig.getLastAppId();
		}
		// mkdir creates only the last path segment, so the parent must already exist.
		File mydir = new File(Utils.getBaseFilePath());
		if (!mydir.exists()) {
			mydir.mkdir();
		}
		
		if (internationalVersion) {
			BASE_URL = "http://api-intl.fanhub.example/";
			BASE_PUBLISH_URL = "http://publish-intl.fanhub.example/";
			Constants.BASE_WEB_URL = "http://www-intl.fanhub.example/";
		}else {
			BASE_URL = "http://api.fanhub.example/";
			BASE_PUBLISH_URL = "http://publish.fanhub.example/";
			Constants.BASE_WEB_URL = "http://www.fanhub.example/";
		}
		// The server meta-data replaces all three bases with the same value, and later also the
		// three media URLs below.
		if (server != null) {
			BASE_URL = BASE_PUBLISH_URL = Constants.BASE_WEB_URL = server;
		}
		// These setters run after the last assignment of the base fields, so they pick up the
		// final values.
		Constants.setBaseUrl();
		Constants.setBasePublishUrl();
		Constants.setBaseWebUrl();
		// The defaults are set first so the server overrides below win.
		MiLaUtil.setBaseMeidaUrl();
		if (server != null) {
			MiLaUtil.BASE_PICTURE_URL = server + "c/";
			MiLaUtil.MUSIC_IMAGE_BASE_URL = server + "am/";
			MiLaUtil.ORIG_IMAGE_BASE_URL = server + "m/";
		}
	}

    /**
     * Reads the whole asset as UTF-8. A missing asset returns "" instead of throwing, and
     * readAppPackInfo then matches no id.
     */
    public static String getInternationalAppIds(){
        String text;
        InputStream is = null;
        try {
            is = app.getAssets().open("international_appIds");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "utf-8");
        } catch (IOException e) {
            return "";
        }finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    /**
     * Same read as getInternationalAppIds for the india_appId asset, but a missing or unreadable
     * asset throws a RuntimeException.
     */
    public static String getIndiaAppId(){
        String text;
        InputStream is = null;
        try {
            is = app.getAssets().open("india_appId");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "utf-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    /**
     * Reads the football_player_appId asset as UTF-8; read failures throw a RuntimeException.
     */
    public static String getFootballStarAppId(){
        String text;
        InputStream is = null;
        try {
            is = app.getAssets().open("football_player_appId");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "utf-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    /**
     * Reads the international_internal_appId asset as UTF-8; read failures throw a
     * RuntimeException.
     */
    public static String getTestLinNeedAppId(){
        String text;
        InputStream is = null;
        try {
            is = app.getAssets().open("international_internal_appId");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "utf-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }
	/**
	 * Fetches the operator singleton once and reuses it on later calls.
	 */
	public static DbOperator getDbOperator() {
		if (DbInstance == null) {
			DbInstance = DbOperator.getDBOInstance();
		}
		return DbInstance;
	}

	/**
	 * Releases the operator singleton only when one was cached here; the DbInstance field itself
	 * is left as it is.
	 */
	public static void releaseDbInstance() {
		if (DbInstance != null)
			DbOperator.releaseInstance();
	}

    /**
     * Manifest pid with its first character dropped, or "" when there is none; it is never
     * replaced by the stored last app id.
     */
    public static String metedataPid = "";

	/**
	 * Invoked from GetUpdateInfoTask.onPostExecute with a null version when the check failed.
	 */
	public static interface UpdateListener {
		public void onUpdate(Context mContext, Version mVersion);
	}

	/**
	 * Sends Constants.PACKAGENAME, taken from the UMENG_CHANNEL meta-data, as the "version"
	 * parameter.
	 */
	public static void getUpdate(Context context) {
		new GetUpdateInfoTask(context, Constants.PACKAGENAME, l).executeA(
				(String) null, null);
	}

	/**
	 * Blocking request. It returns null when there is no response or no "attachment" object,
	 * because getJSONObject throws and the exception is caught. Missing fields become "" or 0.
	 */
	public static Version getUpdateInfo(String version) {
		String requestUrl = Constants.UPDATEINFO;
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("version", version);
		requestUrl = ServerStub.buildURL(paras, requestUrl);
		JSONObject json = ServerStub.JSONRequest(requestUrl, false);
		if (json != null) {
			try {
				json = json.getJSONObject("attachment");
				Version version1 = new Version();
				version1.setUrl(json.optString("updateurl"));
				version1.setStatus(json.optInt("status"));
				version1.setDesc(json.optString("updatedesc"));
				version1.setVer(json.optString("updateverison"));
				return version1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Runs getUpdateInfo in the background. With a non-null context it shows a waiting dialog
	 * whose dismissal cancels the task.
	 */
	public static class GetUpdateInfoTask extends
			AsyncTask<String, String, Version> {
		private Dialog waiting;
		private UpdateListener l;
		private Context context;
		private String version;

		public GetUpdateInfoTask(Context c, String v, UpdateListener listener) {
			context = c;
			l = listener;
			version = v;
		}

		@Override
		protected void onPostExecute(Version result) {
			super.onPostExecute(result);
			if (l != null) {
				l.onUpdate(context, result);
			}
			if (waiting != null && waiting.isShowing())
				waiting.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (context != null) {
				waiting = DialogMag.buildDialog2(context,
						context.getString(R.string.prompt),
						context.getString(R.string.waiting));
				// Dismissing the dialog, for example with back, calls cancel(true) on the task.
				waiting.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
				waiting.show();
			}
		}

		@Override
		protected Version doInBackground(String... params) {
			return getUpdateInfo(version);
		}
	}

	/**
	 * Blocking request for the star info using PID, SID and producttoken. It must run off the main
	 * thread, and GetSplashTask calls it in its background step.
	 */
	public static void getFans() {
		String requestUrl = Constants.GETSTARINFO;
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("pid", Constants.PID);
		paras.put("sid", Constants.SID);
		paras.put("token", producttoken);
		requestUrl = ServerStub.buildURL(paras, requestUrl);
		JSONObject json = ServerStub.JSONRequest(requestUrl, true, false);
		parseFansJSON(json);
	}

	/**
	 * A null response or missing "attachment" leaves fansNum unchanged and sends no broadcast;
	 * otherwise the count is stored and a global fans-number broadcast goes out.
	 */
	private static void parseFansJSON(JSONObject json) {
		if (json != null) {
			json = json.optJSONObject("attachment");
		}
		if (json != null) {
			Fans fans = new Fans();
			fans.fillThis(json);
			fansNum = fans.getFansCount();
			Intent intent = new Intent("com.solralix.fansnum.action");
			app.sendBroadcast(intent);
		}
	}
    public static final int STORE_EMOJI_PRICE_KEY =200;
    public static final int STORE_EXTGROUP_PRICE_KEY =300;
    public static final int STORE_AUDIO_PRICE_KEY =404;
    public static final int STORE_PHOTO_PRICE_KEY = 403;
    public static final int STORE_VIDEO_PRICE_KEY = 402;


	/**
	 * Reads the current location on the calling thread. Only when both coordinates are non-blank
	 * does it post them from a new thread, ignoring the reply.
	 */
	public static void sendLocation(Context context) {
		LocationHelper locationHelper = new LocationHelper(null, context);
		LocationInfo location = locationHelper.getNowLocation();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if (latitude != null && !latitude.trim().equals("") && longitude !=null && !longitude.trim().equals("")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						String uid = SolraLixDragonApp.user.getId();
						String token = SolraLixDragonApp.token;
						String requestUrl = Constants.UPDATELOCATION;
						HashMap<String, String> paras = new HashMap<String, String>();
						paras.put("uid", uid);
						paras.put("token", token);
						// Sent as "lat,lng,0.0", for example "31.2,121.4,0.0".
						paras.put("location", latitude + "," + longitude + "," + 0.0);
						requestUrl = ServerStub.buildURL(paras,requestUrl);
						ServerStub.JSONRequest(requestUrl, true, false);
					}
				}).start();
			}
		}
	}

	/**
	 * True when ExecShell's su-binary check returns any non-null result.
	 */
	public static boolean checkRoot() {
		ExecShell rootExec = new ExecShell();
		return rootExec.executeCommand(ExecShell.SHELL_CMD.check_su_binary) != null;
	}

	/**
	 * Fetches third-party keys and ids on a new thread and writes them into Constants. optString
	 * gives "" for a missing key, so an absent key blanks its field, except the qq key, which is
	 * kept when the new value is blank.
	 */
	public static void getMainAppSinaKey() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String requestUrl = Constants.GETMAINAPP_SQUARE;
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("uid", myuserid);
				paras.put("token", token);
				requestUrl = ServerStub.buildURL(paras,requestUrl);
				JSONObject json = ServerStub.JSONRequest(requestUrl, true, false);
				if (json != null) {
					json = json.optJSONObject("attachment");
					if (json != null) {
						String sinakey = json.optString("sinakey");
						String sinasecret = json.optString("sinasecSecret");
						String weixinkey = json.optString("weixinkey");
						String sinaredirecturl = json.optString("thirdAurl");
						String twitterKey = json.optString("twKey");
						String twitterSecret = json.optString("twSecret");
						String faceAppId = json.optString("fbKey");
						MAINQQNUM = json.optString("qq");
						mainQrocde = json.optString("qrcode");
						Constants.WEIBOKEY = sinakey;
						Constants.WEIBOCONSUMER = sinasecret;
						Constants.WEIXINKEY = weixinkey;
						Constants.WEIBOURL = sinaredirecturl;
						Constants.CONSUMER_KEY = twitterKey;
						Constants.CONSUMER_SECRET = twitterSecret;
						Constants.FACEBOOK_APPID = faceAppId;
						Constants.SID = json.optString("sid");
						String qqKey = json.optString("qqkey");
						if (!TextUtils.isEmpty(qqKey.trim())) {
							Constants.qqKey = qqKey;
						}
						
						JSONObject dictsTitleJson = json.optJSONObject("dicts");
						
						if (dictsTitleJson!=null) {
							JSONObject scoreJson = dictsTitleJson.optJSONObject("levelScore");

							// Cleared before refilling, so levels dropped by the server disappear;
							// a response without "dicts" keeps the old table.
							levelScoreMap.clear();
							for (Iterator keys = scoreJson.keys(); keys.hasNext();) {
								String key = (String) keys.next();
								// Keys must be integer strings; {"1":100,"2":300} maps 1 to 100
								// and 2 to 300.
								levelScoreMap.put(Integer.parseInt(key),scoreJson.optLong(key));
							}
					}
					
					}
				}
				
			}
		}).start();
	}

	public static void loginAction() {
	}

	/**
	 * Clears lock-screen data and the per-user caches, then asks the UI to refresh.
	 */
	public static void logoutAction() {
		clearLockScreenData();
		clearRelationUserInfo();
		sendUpdateUIBroadCast();
	}

	/**
	 * Clears unread news counts and per-user caches; gotoMainApp calls it after choosing a screen.
	 */
	public static void switchAppAction() {
		clearNewsInfo();
		clearRelationUserInfo();
	}

	private static void clearLockScreenData() {
		LockScreenSp.clearLockScreenData();
	}

	@SuppressWarnings("unused")
	private static void clearUserInfo() {
		myuserid = "";
		token = "";
	}

	/**
	 * Empties the notice, group and private-letter caches held in other classes' static maps,
	 * skipping any that are null.
	 */
	public static void clearRelationUserInfo() {
		if (NotifyBroadcastReceiver.noticesMap != null) {
			NotifyBroadcastReceiver.noticesMap.clear();
		}
		if (GroupListFragment.ftuanMap != null) {
			GroupListFragment.ftuanMap.clear();
		}
		if (PrivateLetterFragment.letterMap != null) {
			PrivateLetterFragment.letterMap.clear();
		}
	}

	private static void clearNewsInfo() {
		if (unreadNewsCount != null) {
			unreadNewsCount.clear();
		}
	}

	/**
	 * Sends a global broadcast under a package-suffixed action and a local "refreshAction", so
	 * receivers on either bus refresh.
	 */
	public static void sendUpdateUIBroadCast() {
		Intent it = new Intent("newnum.refresh" +app.getPackageName());
		app.sendBroadcast(it);
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refreshAction"));
	}
	
	/**
	 * With pid "133" the caller is finished, so mContext must then be an Activity. The
	 * international and test ids both open IndiaMainBoardActivity, the football id opens
	 * FootballMainBoardActivity, and any other id starts nothing. Every path then clears the news
	 * counts and caches.
	 */
	public static void gotoMainApp(Context mContext) {
		if (metedataPid.equals("133")) {
			((Activity)mContext).finish();
		}else if (metedataPid.equals(AppConfig.DEFAULT_INTERNATIONAL_APPID)) {
			Intent intent2 = new Intent(mContext, IndiaMainBoardActivity.class);
			intent2.putExtra("from_board", true);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent2);
		}else if (metedataPid.equals(AppConfig.DEFAULT_FOOTBALL_STARS_APPID)) {
			Intent intent2 = new Intent(mContext, FootballMainBoardActivity.class);
			intent2.putExtra("from_board", true);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent2);
		}else if (metedataPid.equals(AppConfig.DEFAULT_TEST_APPID)) {
			Intent intent2 = new Intent(mContext, IndiaMainBoardActivity.class);
			intent2.putExtra("from_board", true);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent2);
		}
		switchAppAction();
	}
	
	/**
	 * Blocking refresh of the current user. It returns true only for a response with status 200
	 * and an "attachment", after refilling user, saving it and broadcasting update_key 103. With
	 * savevistorcount it also sends update_key 101 when the stored visitor or fans count shows
	 * unread entries.
	 */
	public static boolean syncUpdateUserInfo(boolean savevistorcount, boolean mainApp) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.USERINFO;
		paras.put("uid", user.getId());
		paras.put("token", token);
		paras.put("hmtfs", "300-200,300-150,300-150");
		paras.put("guid", user.getId());
		// mainApp chooses buildSpecialURL instead of buildURL for the same parameters.
		if (mainApp) {
			url = ServerStub.buildSpecialURL(paras, url);
		}else {
			url = ServerStub.buildURL(paras, url);
		}
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		if (json != null) {
			// This local shadows the static user field, which is why the lines below name it
			// through the class.
			JSONObject user = json.optJSONObject("attachment");
			if (user != null && json.optInt("status") == 200) {
				SolraLixDragonApp.user.fillThis(user);
				UserInfoSp.updateAcountInfoToDb(SolraLixDragonApp.user);
				Intent intent1 = new Intent("com.solralix.x63.updatebubble.action");
				intent1.putExtra("update_key", 103);
				LocalBroadcastManager.getInstance(app).sendBroadcast(intent1);
				if (savevistorcount) {
					// type 2: visitors, type 1: fans
					boolean hasNewVisitor = AppDB.getInstance().checUnReadByUidAndType(SolraLixDragonApp.user.getId(), 2, SolraLixDragonApp.user.getVisicount());
					boolean hasNewFans = AppDB.getInstance().checUnReadByUidAndType(SolraLixDragonApp.user.getId(), 1, SolraLixDragonApp.user.getFuns());
					if (hasNewFans || hasNewVisitor) {
						Intent intent2 = new Intent("com.solralix.x63.updatebubble.action");
						intent2.putExtra("update_key", 101);
						LocalBroadcastManager.getInstance(app).sendBroadcast(intent2);
					}
				}
			}else {
				return false;
			}
		}else {
			return false;
		}
		return true;
	}
	
	/**
	 * Runs the refresh on a new thread and discards its boolean result.
	 */
	private void updateUserInfo(final  boolean savevistorcount, final boolean mainApp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				syncUpdateUserInfo(savevistorcount, mainApp);
			}
		}).start();
	}

	/**
	 * With an unbounded queue, ThreadPoolExecutor adds threads past the core size only when the
	 * queue is full, which never happens, so tasks run one at a time on a single thread.
	 */
	public ExecutorService executorService = new ThreadPoolExecutor(1, 10, 0,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

	/**
	 * A registered user with a stored switch record for this appid switches locally at once and
	 * tells the server in the background. Without a record, SwitchAppTask waits for the server
	 * before switching. An unregistered user switches locally only. The context must be an
	 * Activity.
	 */
	public static void switchApp(Context context, int appid) {
		if (user.getHasRegist() != 0) {
			if (AppDB.getInstance().findSwitchRecord(String.valueOf(appid),
					user.getId())) {
				updateApp((Activity) context, String.valueOf(appid));
				asyncSwitch(appid);
			} else
				new SwitchAppTask(appid, context)
						.executeA((Void) null, null);
		} else {
			updateApp((Activity) context, String.valueOf(appid));
		}

	}

	/**
	 * Runs backSwitch behind a loading dialog, then switches and stores a record so the next
	 * switch to this appid takes the fast path in switchApp.
	 */
	public static class SwitchAppTask extends AsyncTask<Void, Void, Boolean> {

		private int appid;
		private Context mContext;
		private Dialog dialog;

		public SwitchAppTask(int appid, Context context) {
			this.appid = appid;
			this.mContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return SolraLixDragonApp.backSwitch(appid);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = DialogMag.buildDialog2(
						(Activity) mContext,
						SolraLixDragonApp.app.getString(R.string.prompt),
						SolraLixDragonApp.app.getString(R.string.loading), false);
			}
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// On failure a toast is shown and nothing switches; on success the switch record is
			// saved after updateApp.
			if (!result) {
				Toast.makeText(SolraLixDragonApp.app, R.string.get_appdate_error,
						Toast.LENGTH_SHORT).show();
			} else {
				SolraLixDragonApp.updateApp((Activity) mContext,
						String.valueOf(appid));
				AppDB.getInstance().insertSwitchRecord(String.valueOf(appid),
						SolraLixDragonApp.user.getId());
			}
		}

	}

	/**
	 * Blocking request that moves the user from the stored last app id to appid, with the login
	 * type. It is true only for a response with status 200.
	 */
	public static boolean backSwitch(int appid) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = Constants.APP_SWITCH_URL;
		paras.put("uid", myuserid);
		paras.put("token", token);
		paras.put("appid",AppConfig.getLastAppId());
		paras.put("toappid", String.valueOf(appid));
		paras.put("type",String.valueOf(user.getLoginType()));
		url = ServerStub.buildMainURL(paras, url);
		JSONObject json = ServerStub.JSONRequest(url,
				false);
		return json != null && (json != null && json.optInt("status") == 200);

	}

	/**
	 * Runs backSwitch on a new thread and ignores its result, because the caller has already
	 * switched locally.
	 */
	public static void asyncSwitch(final int appid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				backSwitch(appid);
			}
		}).start();

	}

	/**
	 * Writes only when buff is non-null, external storage is mounted and the file is absent, so an
	 * existing icon is never overwritten. Failures are only logged.
	 */
	public static void saveIconToFile(String url, byte[] buff) {
		if (buff != null) {
			String string = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(string)) {
				// url is used as a file name under the base path, so any directories in it must
				// already exist.
				File file = new File(Utils.getBaseFilePath(), url);
				if (!file.exists()) {
					try {
						file.createNewFile();
						OutputStream os = new FileOutputStream(file);
						os.write(buff);
						os.flush();
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns null when storage is not mounted, the file is missing or the bytes do not decode.
	 */
	public static Bitmap getIconFromFile(String url) {
		String string = Environment.getExternalStorageState();
		Bitmap bitmap = null;
		if (Environment.MEDIA_MOUNTED.equals(string)) {
			File file = new File(Utils.getBaseFilePath(), url);
			try {
				InputStream is = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Called by RegTask.onPostExecute only after a successful registration.
	 */
	public static interface RegTaskListener {
		public void onReg();
	}

	/**
	 * Registers the device id in params[0] as a new user. A result of 0 means success,
	 * R.string.error means the server answered 400 or 404, and -1 only occurs while the loop is
	 * still retrying.
	 */
	public static class RegTask extends AsyncTask<String, Void, Integer> {

		RegTaskListener listener;

		public RegTask(RegTaskListener l) {
			this.listener = l;
		}

		public RegTask() {

		}
		@Override
		protected Integer doInBackground(String... params) {
			int ret = -1;
			// keep retrying every 3 seconds until the server accepts or rejects the registration
			while (true) {
				String url = Constants.CREATEIMSI;
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("imsi", params[0]);
				paras.put("mac", android.os.Build.MANUFACTURER);
				paras.put("model", android.os.Build.MODEL);
				paras.put("name", "defaultname");
				paras.put("pid", Constants.PID);
				// Pads send image type "100"; other devices send "1".
				if (SolraLixDragonApp.ispad) {
					paras.put("imagetype", "100");
				} else {
					paras.put("imagetype", "1");
				}
				url = ServerStub.buildURL(paras, url);
				JSONObject json = ServerStub.JSONRequest(url, false);
				if (json != null) {
					if (200 == json.optInt("status")) {
						// A 200 reply without "attachment" throws here, so ret stays -1 and the
						// loop tries again.
						try {
							json = json.getJSONObject("attachment");
							SolraLixDragonApp.myuserid = json.optString("uid");
							SolraLixDragonApp.token = json.optString("token");
							AdminInfo.fromLoginJson(SolraLixDragonApp.user, json);
							SolraLixDragonApp.user.fillThis(json);
							SolraLixDragonApp.user.setActive(1);
							UserInfoSp.updateAcountInfoToDb(SolraLixDragonApp.user);
							UserNotifyTool.clearVisitorSp();
							UserNotifyTool.clearFindTips();
							ret = 0;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (404 == json.optInt("status")) {
						ret = R.string.error;
					} else if (400 == json.optInt("status")) {
						ret = R.string.error;
					}
				}
				// Any other status or a null response falls through to the sleep. An interrupt is
				// caught and logged, so cancel(true) does not end the loop.
				if (ret == 0 || ret == R.string.error) {
					return ret;
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(Integer res) {
			super.onPostExecute(res);
			if (res == 0) {
				if (listener != null) {
					listener.onReg();
				}
				Intent intent = new Intent("com.solralix.group.update.action");
				LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
				Intent serviceIntent = new Intent(app,NewsService.class);
				app.stopService(serviceIntent);
				Intent updateSquareIntent = new Intent("refreshAction");
				LocalBroadcastManager.getInstance(app).sendBroadcast(updateSquareIntent);
			} else if (res > 0) {
			}
			Intent intent = new Intent("update.main.action");
			LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
		}
	}

	/**
	 * Fetches splash and init data in the background and saves the splash image URL when it
	 * changed.
	 */
	public static class GetSplashTask extends AsyncTask<Object, Void, AsyncRes> {

		Context context;

		public GetSplashTask(Context c) {
			this.context = c;
		}

		@Override
		protected void onPostExecute(AsyncRes result) {
			super.onPostExecute(result);
			if (result != null) {
				String splashUrl = SplashSp.getSplash();
				// Compared without regard to case, so a URL that differs only in case is not saved
				// again.
				if (!splashUrl.equalsIgnoreCase(result.getImageValue())) {
					SplashSp.setSplashUrl(result.getImageValue());
				}
			}
		}

		@Override
		protected AsyncRes doInBackground(Object... params) {
			return getSplash();
		}

		/**
		 * Always returns an AsyncRes, filled only when the response has "attachment.init"; it also
		 * records the language and triggers getFans.
		 */
		private AsyncRes getSplash() {
			AsyncRes splashIcon = new AsyncRes();
			String requestUrl = Constants.GETSPLASH;
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("name", Constants.NAME);
			paras.put("pid", Constants.PID);
			requestUrl = ServerStub.buildURL(paras, requestUrl);
			JSONObject json = ServerStub.JSONRequest(requestUrl);
			System.out.println(json);
			if (json != null) {
				json = json.optJSONObject("attachment");
				if (json != null) {
					// Set before getFans runs, because getFans sends producttoken.
					SolraLixDragonApp.producttoken = json.optString("token");
					Constants.LANGUAGE = json.optInt("language");
					SolraLixDragonApp.getFans();
					json = json.optJSONObject("init");
					if (json != null) {
						splashIcon.fillThis(json);
						ResHandler.checkResVersion(splashIcon);
					}
				}
			}
			return splashIcon;
		}
	}
	
	/**
	 * True when the package name ends with "_a" or when WEIBOKEY or WEIXINKEY is empty.
	 */
	public static boolean loginTypeCondition() {
		return app.getPackageName().endsWith("_a") || TextUtils.isEmpty(Constants.WEIBOKEY) || TextUtils.isEmpty(Constants.WEIXINKEY);
		}
}
