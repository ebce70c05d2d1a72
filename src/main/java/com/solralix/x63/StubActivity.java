package com.solralix.x63;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;

import java.lang.reflect.Constructor;

/**
 * Hosts the fragment named by the extra "fragmentclass", built from the extra "bundle": through
 * its (Bundle) constructor where it has one, otherwise through the no-arg constructor and
 * setArguments. MainStubActivity is the same host under the main app's name.
 */
public class StubActivity extends AnalyticBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.stub_layout);
		if (savedInstanceState == null) {
			Fragment fragment = buildFragment();
			if (fragment == null) {
				finish();
				return;
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.container_fragment, fragment);
			ft.commit();
		}
	}

	@SuppressWarnings("unchecked")
	private Fragment buildFragment() {
		Class<? extends Fragment> clazz = (Class<? extends Fragment>) getIntent()
				.getSerializableExtra("fragmentclass");
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle == null) {
			bundle = new Bundle();
		}
		if (clazz == null) {
			return null;
		}
		try {
			Constructor<? extends Fragment> c = clazz.getDeclaredConstructor(Bundle.class);
			c.setAccessible(true);
			return c.newInstance(bundle);
		} catch (Exception e) {
		}
		try {
			Constructor<? extends Fragment> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			Fragment fragment = c.newInstance();
			fragment.setArguments(bundle);
			return fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
