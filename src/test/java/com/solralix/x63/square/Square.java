package com.solralix.x63.square;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.solralix.x63.AppHost;
import com.solralix.x63.QuitActivity;
import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.SquareActivity;
import com.solralix.x63.server.FanServer;

/** Test help for the square area: reaching the square from the launcher, its tab pages, waiting. */
final class Square {

	/** Launcher, splash, square; returns the square once its tabs have arrived from the server. */
	static SquareActivity open() throws Exception {
		// From the launcher, the splash is followed within 5 s and then the square within 10 s.
		AppHost.launch(QuitActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuitActivity.class));
		AppHost.follow(5000);
		final Activity square = AppHost.follow(10000);
		assertTrue(square instanceof SquareActivity);
		assertTrue(AppHost.waitUntil(() -> {
				ViewPager pager = (ViewPager) square.findViewById(R.id.square_pager);
				return SolraLixDragonApp.tabs.size() > 0 && pager.getAdapter().getCount() > 0;
		}, 10000));
		return (SquareActivity) square;
	}

	/** Selects the tab of the given tagtype and returns its page fragment. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T tab(SquareActivity square, int tagtype) throws Exception {
		int index = -1;
		// With two tabs of the same tagtype, the last one wins.
		for (int i = 0; i < SolraLixDragonApp.tabs.size(); i++) {
			if (SolraLixDragonApp.tabs.get(i).getTagtype() == tagtype) {
				index = i;
			}
		}
		assertTrue("no tab of type " + tagtype, index >= 0);
		final ViewPager pager = (ViewPager) square.findViewById(R.id.square_pager);
		pager.setCurrentItem(index);
		// Gives the pager 50 ms to make the page, so instantiateItem returns that page's fragment.
		AppHost.settle(50);
		return (T) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, index);
	}

	static boolean until(Callable<Boolean> c) throws Exception {
		// Every wait here gives up after 10 s.
		return AppHost.waitUntil(c, 10000);
	}

	/**
	 * Signs in as a seeded user, as the app holds a signed-in user: his uid and token, then his
	 * profile and rights read through the app's own user-info sync.
	 */
	static void signIn(String uid) throws Exception {
		org.json.JSONObject u = server().getStore().user(uid);
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = u.getString("token");
		SolraLixDragonApp.user.setId(uid);
		final boolean[] done = new boolean[1];
		// The user-info sync runs off the main thread; the wait ends on the done flag.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SolraLixDragonApp.syncUpdateUserInfo(false, false);
				done[0] = true;
			}
		}).start();
		assertTrue(until(() -> done[0]));
		// as a sign-in's reply does (AdminInfo.fromLoginJson)
		SolraLixDragonApp.user.setHasRegist(u.getInt("hasregist"));
	}

	/**
	 * Set by every test's setUp from AppHost.startServer().
	 */
	static FanServer server;

	static FanServer server() {
		return server;
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	static void pull(View view) {
		// Laid out first so the view has a size to take touches.
		layout(view);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves at y 60, 180 … 900 (eight steps of 120) from a down at 10, then an up at 900;
		// every event has the same time t.
		for (int y = 60; y <= 900; y += 120) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	/** Lays the window out at a phone's size, as a device's first frame does. */
	static void layout(View view) {
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// 480 × 800 pixels.
		root.layout(0, 0, 480, 800);
	}

	/** The view of the id in the activity's laid-out window (list headers included). */
	@SuppressWarnings("unchecked")
	static <V extends View> V find(Activity activity, int id) {
		// Lays the window out on every call, so views in list headers exist before the lookup.
		layout(activity.getWindow().getDecorView());
		return (V) activity.findViewById(id);
	}

	/** The texts of the views of the given id in the list's rows. */
	static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			// A null row or a view that is not a TextView adds nothing, so the list can be shorter
			// than the adapter.
			View v = row == null ? null : row.findViewById(id);
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}
}
