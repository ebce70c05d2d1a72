/*
 * Pages through the posts of the tab named by the "webtab" argument with SquareBaseFragment's
 * GetPagesTask. It turns their photos into pairs for a ViewPager, one PhotoPKAdapter page per
 * pair. Each updateUI rebuilds every pair from all loaded posts, and selecting one of the last two
 * pages requests the posts after the last one. The first page is requested in onCreate, before the
 * view exists, so updateUI waits until the adapter is built.
 */
package com.solralix.x63.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.x63.PictureTopActivity;
import com.solralix.x63.R;
import com.solralix.x63.adapter.PhotoPKAdapter;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.StarPoint;
import com.solralix.x63.entity.WebTab;
import com.solralix.x63.entity.XFile;

import java.util.List;

/**
 * Photo PK (tag type 16, also opened from the discover page): the tab's photos two at a time, one
 * pair a page; the user likes the better one. The ranking button opens the daily PK ranking.
 */
public class PhotoPKFragment extends SquareBaseFragment {
	private String tagName = "";
	private boolean showTitle;
	private ViewPager pager;
	private PhotoPKAdapter adapter;
	private TextView tipView;

	public PhotoPKFragment() {
	}

	public PhotoPKFragment(Bundle bundle) {
		setArguments(bundle);
	}

	public static PhotoPKFragment newInstance(Bundle bundle) {
		return new PhotoPKFragment(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a webtab the tag name stays empty.
		WebTab webTab = (WebTab) getArguments().getSerializable("webtab");
		if (webTab != null) {
			tagName = webTab.getName();
		}
		showTitle = getArguments().getBoolean("title");
		task = new GetPagesTask(tagName, "0", true, 20, true);
		task.executeA(null, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_pk, null);
		// The back button is hidden when "title" is set and shown otherwise.
		view.findViewById(R.id.back).setVisibility(showTitle ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		view.findViewById(R.id.pk_rank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PictureTopActivity.class));
			}
		});
		tipView = (TextView) view.findViewById(R.id.pk_tip);
		pager = (ViewPager) view.findViewById(R.id.pk_pager);
		adapter = new PhotoPKAdapter(getChildFragmentManager(), new ArrayList<ArrayList<XFile>>(), getActivity());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With 10 pair pages, selecting page 8 or 9 asks for more posts; the RUNNING check
				// keeps one request at a time.
				if (position >= adapter.getCount() - 2 && datas.size() > 0
						&& task.getStatus() != android.os.AsyncTask.Status.RUNNING) {
					task = new GetPagesTask(tagName, datas.get(datas.size() - 1).getId(), false, 20, false);
					task.executeA(null, null);
				}
			}
		});
		showPairs();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A task that has already finished is left alone.
		if (task != null && task.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			task.setAct(getActivity());
			task.cancel(true);
		}
	}

	/** Splits the photos of the loaded posts into pairs, one pair a page. */
	private void showPairs() {
		ArrayList<ArrayList<XFile>> pairs = new ArrayList<ArrayList<XFile>>();
		// Photos pair up across post boundaries, so a post with 3 photos and a post with 1 give
		// two pairs. A single photo left over at the end is not shown until a later load gives it
		// a partner.
		ArrayList<XFile> pair = new ArrayList<XFile>();
		for (StarPoint point : datas) {
			List<XFile> photos = point.getPhotos();
			for (XFile photo : photos) {
				pair.add(photo);
				if (pair.size() == 2) {
					pairs.add(pair);
					pair = new ArrayList<XFile>();
				}
			}
		}
		adapter.setData(pairs);
		adapter.notifyDataSetChanged();
		// The tip shows while fewer than two photos have been loaded.
		tipView.setVisibility(pairs.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void updateUI(boolean reload, boolean local) {
		if (adapter != null) {
			showPairs();
		}
	}

	@Override
	public void refresh() {
		task = new GetPagesTask(tagName, "0", true);
		task.executeA(null, null);
	}
}
