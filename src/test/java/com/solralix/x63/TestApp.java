package com.solralix.x63;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.support.v4.content.LocalBroadcastManager;

import com.solralix.x63.entity.ShowUserInfo;

/**
 * The application as a new process starts it (robolectric.properties names it for every test): Robolectric
 * keeps the app's statics from one test to the next, so the ones the start fills are cleared first, with the
 * local broadcast manager that the old application's receivers are registered with. A
 * subclass may give another manifest pid, to start another build of the app.
 */
public class TestApp extends SolraLixDragonApp {

	protected String pid() {
		return null;
	}

	@Override
	public void onCreate() {
		try {
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		myuserid = "";
		token = "";
		producttoken = "";
		user = new ShowUserInfo();
		metedataPid = "";
		internationalVersion = false;
		tabs.clear();
		tabNameMap.clear();
		storePriceMap.clear();
		unreadNewsCount.clear();
		levelScoreMap.clear();
		if (pid() != null) {
			shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData.putString("pid", pid());
		}
		super.onCreate();
	}
}
