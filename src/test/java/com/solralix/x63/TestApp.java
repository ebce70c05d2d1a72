package com.solralix.x63;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.support.v4.content.LocalBroadcastManager;

import com.solralix.x63.db.AppDB;
import com.solralix.x63.db.DbOperator;
import com.solralix.x63.db.RemindSqlManager;
import com.solralix.x63.entity.ShowUserInfo;
import com.solralix.x63.fragments.SquareMineFragment;

/**
 * The application as a new process starts it (robolectric.properties names it for every test), with a fresh
 * server stand-in already running. Robolectric keeps the app's statics from one test to the next, so the ones
 * the start fills are cleared first, with the singletons that hold the old application (local broadcasts,
 * databases) or an earlier test's screens (the discover page's channels, the mine page). A subclass may give
 * another manifest pid, to start another build of the app.
 */
public class TestApp extends SolraLixDragonApp {

	/**
	 * Null keeps the manifest's own pid.
	 */
	protected String pid() {
		return null;
	}

	@Override
	public void onCreate() {
		try {
			// Stopped and started again so that each application gets fresh seed data. stopServer
			// also waits for the earlier pool to drain and destroys the earlier test's activities.
			AppHost.stopServer();
			AppHost.startServer();
			// The singletons are cleared by field name through reflection, so renaming any of
			// these fields makes every start here throw IllegalStateException.
			for (Field instance : new Field[] { LocalBroadcastManager.class.getDeclaredField("mInstance"), AppDB.class.getDeclaredField("instance"),
					RemindSqlManager.class.getDeclaredField("instance"), DbOperator.class.getDeclaredField("instance"),
					SolraLixDragonApp.class.getDeclaredField("DbInstance"), SquareMineFragment.class.getDeclaredField("mSquareMineFragment") }) {
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// These statics are filled by a start and kept by Robolectric from test to test, so they
		// are reset before super.onCreate.
		myuserid = "";
		token = "";
		producttoken = "";
		user = new ShowUserInfo();
		metedataPid = "";
		latitude = "";
		longitude = "";
		internationalVersion = false;
		tabs.clear();
		tabNameMap.clear();
		storePriceMap.clear();
		unreadNewsCount.clear();
		levelScoreMap.clear();
		FindModule.findData = null;
		if (pid() != null) {
			// Set before super.onCreate runs.
			shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData.putString("pid", pid());
		}
		super.onCreate();
	}
}
