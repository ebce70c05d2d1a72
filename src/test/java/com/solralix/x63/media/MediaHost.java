package com.solralix.x63.media;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.solralix.x63.AppHost;
import com.solralix.x63.QuitActivity;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.http.Constants;
import com.solralix.x63.http.ServerStub;
import com.solralix.x63.entity.AdminInfo;
import com.solralix.x63.server.FanServer;
import com.solralix.x63.server.Store;

/** Test host help for the media jobs: the server, a signed-in user, the phone's gallery. */
final class MediaHost {

	/**
	 * Set by startServer; signIn reads the seeded users from its store, so startServer has to run
	 * first.
	 */
	static FanServer server;

	/** The server TestApp started for this test, with the phone's memory card in. */
	static Store startServer() throws Exception {
		// Mounted before the server and the app start, so the app finds the memory card present
		// from its first check.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		server = AppHost.startServer();
		return server.getStore();
	}

	/** From the launcher to the square (the star's tabs loaded). */
	static Activity startApp() throws Exception {
		AppHost.launch(QuitActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuitActivity.class));
		// The first activity the launcher starts is passed over; the one after it is the square,
		// given the longer 10 s wait.
		AppHost.follow(5000);
		Activity square = AppHost.follow(10000);
		AppHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The square is only returned once at least one tab is loaded, or after 10 s.
				return SolraLixDragonApp.tabs.size() > 0;
			}
		}, 10000);
		return square;
	}

	/** From the launcher to the square's video tab, signed in as uid, then the video post of the row given. */
	static com.solralix.x63.ContentActivity openVideoPost(String uid, int row) throws Exception {
		final Activity square = startApp();
		signIn(uid);
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) square.findViewById(com.solralix.x63.R.id.square_pager);
		// Page 3 of the square's pager is taken as the video tab.
		pager.setCurrentItem(3);
		// One-slot array so the Callable below can hand the grid it found back out.
		final android.widget.GridView[] grid = new android.widget.GridView[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Laid out on every poll, since the pager's pages and the grid's rows are only
				// made by a layout pass.
				layout(pager);
				return (grid[0] = DownloadTest.videoGrid(pager)) != null;
			}
		});
		// No view is passed; position and id are both the row.
		grid[0].performItemClick(null, row, row);
		return follow(com.solralix.x63.ContentActivity.class);
	}

	/** Signs in a seeded user as the app's login does: uid and token, then the profile the server sends. */
	static void signIn(String uid) throws Exception {
		// the device's registration at the start runs first (it would sign the device's anonymous user in after us)
		AppHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Registration is done once the store's user for this device's imsi is the user
				// the app holds as myuserid.
				JSONObject anon = server.getStore().find("users", "imsi", String.valueOf(SolraLixDragonApp.imsi));
				return anon != null && anon.optString("uid").equals(SolraLixDragonApp.myuserid);
			}
		}, 10000);
		JSONObject u = server.getStore().user(uid);
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = u.getString("token");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("uid", uid);
		p.put("token", SolraLixDragonApp.token);
		// guid equal to uid asks for the signed-in user's own profile.
		p.put("guid", uid);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(p, Constants.USERINFO), true, false);
		JSONObject att = json.getJSONObject("attachment");
		// The reply is stamped with uid before it is copied into SolraLixDragonApp.user.
		att.put("uid", uid);
		AdminInfo.fromLoginJson(SolraLixDragonApp.user, att);
		SolraLixDragonApp.user.fillThis(att);
		SolraLixDragonApp.user.setActive(1);
	}

	/** Lets the system bind the service the app asks for: the service is created and its binder handed on. */
	static <S extends android.app.Service> S bindable(Class<S> cls) {
		// Create the service first; its binder is then given to every bindService call for this
		// component.
		S service = Robolectric.setupService(cls);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(RuntimeEnvironment.getApplication(), cls), service.onBind(new Intent()));
		return service;
	}

	/** Waits for the app to start an activity and starts it. */
	static <T extends Activity> T follow(Class<T> cls) throws Exception {
		// Throws ClassCastException if the app started some other activity.
		Activity a = AppHost.follow(5000);
		return cls.cast(a);
	}

	/** Hands an activity's result back to the one that asked for it. */
	static void returnResult(Activity from, Activity to) {
		Intent data = shadowOf(from).getResultIntent();
		// The request intent handed back is the one that started from.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), data);
	}

	/** A picture file on the phone w x h, filled with one colour. */
	static File picture(String name, int w, int h, int color) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery");
		// Ignored if the folder already exists.
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		// A name ending in .png gives a PNG, where the quality 90 is ignored; any other name gives
		// a JPEG.
		b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** The phone's gallery (MediaStore images) holding these files, newest first. */
	static void gallery(final File... files) {
		ContentProvider provider = new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Values are added in the fixed order path, size, width, height, so the query's
				// projection must be exactly those four columns in that order; MatrixCursor
				// rejects a row of any other length.
				MatrixCursor c = new MatrixCursor(projection);
				// Selection and sort order are ignored: rows come in the order the files were
				// passed, so pass the newest first.
				for (File f : files) {
					android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
					// Only the size is read, no pixels are decoded.
					o.inJustDecodeBounds = true;
					try {
						android.graphics.BitmapFactory.decodeFile(f.getPath(), o);
					} catch (RuntimeException e) {
						// not a picture the decoder reads: no size
					}
					c.addRow(new Object[] { f.getPath(), f.length(), o.outWidth, o.outHeight });
				}
				return c;
			}

			@Override
			public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
				// the media scanner: a scanned file keeps its own address
				android.os.Bundle out = new android.os.Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String s, String[] a) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues v, String s, String[] a) {
				return 0;
			}
		};
		android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// The authority is attached before registering, so the provider answers as MediaStore.
		provider.attachInfo(RuntimeEnvironment.getApplication(), info);
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
	}

	/** Lays a view out on a 480x800 screen, as a device draws it (lists make their rows). */
	static void layout(android.view.View v) {
		v.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.AT_MOST));
		// Height at least 1 px, so a view that measures 0 high still gets a frame.
		v.layout(0, 0, 480, Math.max(v.getMeasuredHeight(), 1));
	}

	/** Runs the services the app started, as the system would. */
	static void runStartedServices() {
		Intent intent;
		// Drains the queue, including services started by the services run here.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends android.app.Service> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(android.app.Service.class);
				// Flags 0, start id 1.
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The camera: writes a picture where the app asked it to and answers OK. */
	static void shoot(Activity act, int color) throws Exception {
		// The next activity started for result must be the camera request, or this fails.
		Intent asked = shadowOf(act).getNextStartedActivityForResult().intent;
		Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// EXTRA_OUTPUT has to be a file Uri; only its path is used.
		FileOutputStream fos = new FileOutputStream(out.getPath());
		b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		// An empty result intent: the picture is already at the path the app gave.
		shadowOf(act).receiveResult(asked, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Steps the main looper with the clock running (delayed messages, e.g. Picasso's batches and the
	 * app's timers, come due as on a device) until the condition holds; false after 10 s.
	 */
	static boolean waitFor(Callable<Boolean> c) throws Exception {
		// The deadline runs on the wall clock, not the looper's clock, because the server and the
		// app's worker threads run in real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass moves the looper's clock on by 20 ms.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (c.call()) {
				return true;
			}
			// The condition gets a final check before false is returned.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Gives the server and the background threads real time to move on.
			Thread.sleep(10);
		}
	}
}
