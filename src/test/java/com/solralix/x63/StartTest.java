package com.solralix.x63;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppHost.startServer();
	}

	@After
	public void tearDown() {
		AppHost.stopServer();
	}

	@Test
	public void launcherReachesTheSquareWithTheServersTabs() throws Exception {
		Activity quit = AppHost.launch(QuitActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuitActivity.class));
		Activity splash = AppHost.follow(5000);
		assertTrue(splash instanceof SplashActivity);
		final Activity square = AppHost.follow(10000);
		assertTrue(square instanceof SquareActivity);
		assertTrue(AppHost.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SolraLixDragonApp.tabs.size() > 0;
			}
		}, 10000));
		ViewPager pager = (ViewPager) square.findViewById(R.id.square_pager);
		assertNotNull(pager.getAdapter());
		assertEquals(SolraLixDragonApp.tabs.size(), pager.getAdapter().getCount());
	}
}
