/*
 * Shows one page of up to eight stickers from one sticker set in a grid, and acts on a tapped
 * sticker. onCreate reads the page offset and set id from the fragment arguments, and onCreateView
 * uses them to query StickerProvider into the shared cursor field. The grid adapter is built on
 * that cursor. The click listener reads the tapped row back from the same cursor, so row positions
 * and cell positions line up. A tap either sends the item as a local broadcast or opens
 * StickerDetailActivity, depending on the set's availability, its VIP status and the user's VIP
 * flag. onDestroy closes the cursor.
 */
package com.solralix.x63.emoji;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.StickerDetailActivity;
import com.solralix.x63.adapter.MotionCursorAdapter;
import com.solralix.x63.db.StickerConfig;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.Sticker;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.provider.StickerProvider;

import java.util.HashMap;

public class MotionPageFragment extends Fragment {
	/**
	 * Shared by the grid adapter, the click listener and onDestroy; it stays null when no set id
	 * was given, and then taps do nothing.
	 */
	Cursor cursor = null;
	/**
	 * Offset of this page's first item, taken from the "begin" argument; page 2 of a pager with
	 * eight items per page gets 16.
	 */
	private int begin = 0;
	/**
	 * Set id from the "aid" argument; if the bundle has no "aid", getString returns null and
	 * onCreateView skips the query.
	 */
	private String aid = "";

	/**
	 * The bundle should carry "begin" and may carry "aid"; onCreate reads both back, and getInt
	 * yields 0 when "begin" is absent.
	 */
	public static MotionPageFragment newInstance(Bundle bundle) {
		MotionPageFragment fragment = new MotionPageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is cast straight to GridView, so the root of the motion_grid layout
		// must be a GridView or a ClassCastException is thrown.
		GridView gv = (GridView) inflater.inflate(R.layout.motion_grid, null);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				if (cursor != null && cursor.getCount() > 0) {
					
					// Positions the cursor on the tapped row; this works because the adapter is
					// built on the same cursor, so cell pos is row pos.
					cursor.moveToPosition(pos);
					// Every column read below is looked up with getColumnIndexOrThrow, so the
					// query projection must include aid, adid, mid, suffix, original and
					// thumbnails.
					MotionItem item = new MotionItem();
					item.setAid(cursor.getString(cursor
							.getColumnIndexOrThrow("aid")));
					item.setAdid(cursor.getString(cursor
							.getColumnIndexOrThrow("adid")));
					XFile file = new XFile();
					file.setMid(cursor.getString(cursor
							.getColumnIndexOrThrow("mid")));
					file.setSuffix(cursor.getString(cursor
							.getColumnIndexOrThrow("suffix")));
					// Both picture URLs go into one map: the "original" column under key "300-0"
					// and the "thumbnails" column under key "300-350".
					HashMap<String, RPicture> mediaInfoHashMap = new HashMap<String, RPicture>();
					RPicture mt300_0 = new RPicture();
					mt300_0.setUrl(cursor.getString(cursor
							.getColumnIndexOrThrow("original")));
					mediaInfoHashMap.put("300-0", mt300_0);
					RPicture mt300_350 = new RPicture();
					mt300_350.setUrl(cursor.getString(cursor
							.getColumnIndexOrThrow("thumbnails")));
					mediaInfoHashMap.put("300-350", mt300_350);
					file.setMediaInfoHashMap(mediaInfoHashMap);
					item.setPicture(file);
					// An available set that is not VIP, or a VIP set when the user's vip equals 1,
					// sends the item out; a VIP set for any other user opens the detail screen, or
					// shows a toast if no version is known; an unavailable set always opens the
					// detail screen.
					if (Sticker.isItemAvailable(item.getAid())) {
						if (Sticker.isItemVip(item.getAid())) {
							if (SolraLixDragonApp.user.getVip() == 1) {
								// LocalBroadcastManager delivers only inside this process; a
								// receiver gets the item from the "motionitem" extra.
								Intent intent = new Intent("com.solralix.action.motion.send");
								intent.putExtra("motionitem", item);
								LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
										.sendBroadcast(intent);
							} else {
								long version = Sticker.getItemVersion(item
										.getAid());
								// A version of 0 counts as unknown, so no detail screen opens and
								// the fetch-failed toast is shown instead.
								if (version != 0) {
									Intent stickerIntent = new Intent(
											getActivity(),
											StickerDetailActivity.class);
									stickerIntent.putExtra("aid",
											item.getAid());
									stickerIntent.putExtra("aid_version",
											version);
									stickerIntent
											.putExtra("vip_sticker", true);
									startActivity(stickerIntent);
								} else {
									Toast.makeText(
											SolraLixDragonApp.app,
											R.string.sticker_get_fail,
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Intent intent = new Intent("com.solralix.action.motion.send");
							intent.putExtra("motionitem", item);
							LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
									.sendBroadcast(intent);
						}

					} else {
						// Unlike the VIP branch, this one opens the detail screen even when the
						// version is 0, and does not set "vip_sticker".
						Intent intent = new Intent(getActivity(),
								StickerDetailActivity.class);
						intent.putExtra("aid", item.getAid());
						intent.putExtra("aid_version", Sticker.getItemVersion(item.getAid()));
						getActivity().startActivity(intent);
					}
				}
			}
		});
		// The query runs only for a non-null, non-empty set id; otherwise the grid gets no adapter
		// and stays empty. The selection arguments carry the set id, the page offset and the page
		// size 8.
		if (aid != null && !aid.equals("")) {
			cursor = SolraLixDragonApp.app
					.getContentResolver().query(StickerProvider.CONTENT_URI,
							StickerConfig.STICKER_PROJECTION,
							"aid=?",
							new String[] { aid, String.valueOf(begin),
									String.valueOf(8) }, null);

			gv.setAdapter(new MotionCursorAdapter(getActivity(), cursor));
		}
		return gv;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor lives until the fragment itself is destroyed, not only its view.
		if (cursor != null) {
			cursor.close();
		}
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null here; newInstance always sets a bundle.
		begin = getArguments().getInt("begin");
		aid = getArguments().getString("aid");
	}
}
