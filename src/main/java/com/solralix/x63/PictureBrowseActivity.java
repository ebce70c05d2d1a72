/*
 * Pages through a list of media items in a ViewPager, one MediaFragment per item, with an
 * "n/total" counter. The intent supplies the list, the start index, two like flags and the post,
 * and all of these go into every fragment. setPrimaryItem tracks the page in front and calls its
 * onShow once each time a different page becomes current. The counter follows onPageSelected, and
 * is also set directly for the start page.
 */
package com.solralix.x63;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solralix.x63.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.fragments.MediaFragment;

import java.util.ArrayList;

/**
 * Browses pictures ("files", from "index") one MediaFragment page each, with like ("showlike",
 * "like") and the post ("starpoint") they belong to; the page turned to is told onShow().
 */
public class PictureBrowseActivity extends AnalyticBaseFragmentActivity {

	/**
	 * Never null after onCreate: a missing extra becomes an empty list, which gives zero pages and
	 * a counter reading "1/0".
	 */
	private ArrayList<XFile> files;
	private ViewPager pager;
	private TextView indexText;
	/**
	 * The fragment last made primary; it is compared by identity so that onShow runs only when the
	 * front page changes.
	 */
	private MediaFragment current;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photogrally);
		files = (ArrayList<XFile>) getIntent().getSerializableExtra("files");
		if (files == null) {
			files = new ArrayList<XFile>();
		}
		final boolean showLike = getIntent().getBooleanExtra("showlike", false);
		final boolean like = getIntent().getBooleanExtra("like", false);
		final StarPoint starPoint = (StarPoint) getIntent().getSerializableExtra("starpoint");
		indexText = (TextView) findViewById(R.id.photo_index);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentStatePagerAdapter can destroy pages and rebuild them, so each call
				// creates a new fragment from the item and its position.
				return MediaFragment.newInstance(files.get(position), PictureBrowseActivity.this, showLike, like, starPoint, position);
			}

			@Override
			public int getCount() {
				return files.size();
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				// setPrimaryItem is called many times during layout and scrolling; this check
				// limits onShow to one call per change of page.
				if (current != object) {
					current = (MediaFragment) object;
					// A fragment whose view has not been created yet still becomes current, but
					// onShow is skipped for it.
					if (current.getView() != null) {
						current.onShow();
					}
				}
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		// onPageSelected does not fire when the index equals the current page (0 at start), so the
		// counter is set here: index 2 of 5 files shows "3/5".
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// Positions are zero-based and shown one-based.
		indexText.setText((position + 1) + "/" + files.size());
	}

	/** A picture was unliked here: lists of liked posts reload. */
	public void sendUnFaveBroastCast() {
		// Sent through LocalBroadcastManager, so only receivers in this process get it; the
		// "update_list" extra carries the reload request.
		Intent intent = new Intent("com.solralix.update.action");
		intent.putExtra("update_list", "update_list");
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
	}
}
