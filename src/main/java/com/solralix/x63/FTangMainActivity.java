package com.solralix.x63;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solralix.x63.adapter.ViewPagerAdapter;
import com.solralix.x63.utils.DialogMag;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub of the main app (pid 133): three pages, my followed star apps, discover and the new
 * groups. A star app opened from here (SolraLixDragonApp.switchApp) comes back with request 1001.
 */
public class FTangMainActivity extends BaseMainActivity {

	/** The star apps I follow, as last loaded by MainMyGroupFragment. */
	public static List<Object> myFollowrGroups = new ArrayList<Object>();

	private ViewPager pager;
	private ViewPagerAdapter adapter;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This still works after super.onCreate because BaseMainActivity sets no content; it must
		// stay before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_board_activity);
		pager = (ViewPager) findViewById(R.id.main_pager);
		// Tab order must match the page order, since each tab's index is used as the page number.
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_group),
				(TextView) findViewById(R.id.main_tab_discover),
				(TextView) findViewById(R.id.main_tab_new) };
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
		}
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// ViewPager does not call onPageSelected for the first page, so page 0 is marked here.
		selectTab(0);
		SolraLixDragonApp.getMainAppSinaKey();
		SolraLixDragonApp.startInitAboutUserInfos();
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
			// The selected tab is orange and the others grey (ARGB).
			tabs[i].setTextColor(i == position ? 0xffff6600 : 0xff666666);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			// back from a star app: rebuild the pages so my groups and their news are reloaded
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never closes the hub directly; it always asks through the quit dialog.
			DialogMag.buildQuitDialog(this, System.currentTimeMillis());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
