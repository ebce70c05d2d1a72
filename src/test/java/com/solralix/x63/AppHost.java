package com.solralix.x63;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solralix.x63.server.FanServer;

/**
 * The host's part, for the tests and the start command: runs the server stand-in in this JVM, and
 * drives the app under Robolectric as a device would (steps the main looper while background work runs,
 * starts the activities the app asks for, draws a screen into a PNG).
 */
public final class AppHost {

	private static FanServer server;
	private static final List<ActivityController<? extends Activity>> launched = new ArrayList<ActivityController<? extends Activity>>();

	/** The server, with the seed data, on the port of the manifest's server setting (TestApp starts it before the app). */
	public static FanServer startServer() throws Exception {
		if (server != null) {
			return server;
		}
		server = new FanServer();
		server.start(FanServer.PORT);
		return server;
	}

	/**
	 * Stops the server once the background work the test started has ended (and its results have reached
	 * the main looper), and destroys the activities the test started, as the end of the process would, so
	 * none of it runs on in the next test.
	 */
	public static void stopServer() throws Exception {
		if (server != null) {
			final ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
				}
			}, 15000);
			destroyAll();
			server.stop();
			server = null;
		}
	}

	/** Destroys the activities started so far, as quitting the app (its task cleared) does. */
	public static void destroyAll() {
		for (int i = launched.size() - 1; i >= 0; i--) {
			if (!launched.get(i).get().isDestroyed()) {
				launched.get(i).pause().stop().destroy();
			}
		}
		launched.clear();
	}

	/** Steps the main looper until the condition holds; false when it still fails after the time given. */
	public static boolean waitUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Lets background work and the main looper run for the time given. */
	public static void settle(long millis) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return false;
			}
		}, millis);
	}

	/** Creates, starts and shows the activity the intent names. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		launched.add(controller);
		return controller.get();
	}

	/** The activity rebuilt by the system from its saved state, as after a rotation. */
	public static Activity rebuilt(Activity activity) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup().recreate();
		launched.add(controller);
		return controller.get();
	}

	/** Another app installed on the phone, to send broadcasts from. */
	public static android.content.Context otherApp() throws Exception {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = "com.example.other";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return RuntimeEnvironment.getApplication().createPackageContext(info.packageName, 0);
	}

	/** Waits for the app to start an activity, then starts it as the system would. */
	public static Activity follow(long millis) throws Exception {
		final Intent[] next = new Intent[1];
		if (!waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		}, millis)) {
			return null;
		}
		Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		return launch(cls, next[0]);
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, File dir) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		dir.mkdirs();
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
