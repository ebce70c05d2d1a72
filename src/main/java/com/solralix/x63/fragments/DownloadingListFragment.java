/*
 * Lists downloads still in progress, with a progress bar, size text and thumbnail per row.
 * onCreateView loads the rows from DbOperator into items and registers updateReceiver for local
 * "com.solralix.x63.downloadaction" broadcasts; onDestroyView unregisters it, so the two calls
 * must stay paired. A broadcast either moves a row's progress bar and size text, found by view
 * tag, or removes a finished item from items and refreshes the adapter. getView sets the tags that
 * updateProgress searches for.
 */
package com.solralix.x63.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.db.DbOperator;
import com.solralix.x63.download.DownloadItem;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.dLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DownloadingListFragment extends Fragment {

	private ListView downloadingList;
	/**
	 * Shared by the adapter and the broadcast handlers; rows are added only in onCreateView and
	 * removed only by delete.
	 */
	private List<DownloadItem> items = new ArrayList<>();
	View noRecordHint;
	public DownloadingListFragment() {
	}
	public DownloadingListFragment(Bundle bundle){
	}
	public static DownloadingListFragment newInstance(){
		// Uses the Bundle constructor with null, which ignores its argument.
		DownloadingListFragment fragment = new DownloadingListFragment(null);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered against the app context rather than the fragment, so it must be removed in
		// onDestroyView to stop updates reaching a dead view.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateReceiver,
				new IntentFilter("com.solralix.x63.downloadaction"));
		 View view = inflater.inflate(R.layout.list_fragment, null);
		 noRecordHint = view.findViewById(R.id.no_download_text);
		 downloadingList = (ListView) view.findViewById(R.id.common_listview);
		 // Appends to items rather than replacing its contents.
		 items.addAll(DbOperator.getDBOInstance().getdownloadItem(0));
		 mAdapter = new DownloadAdapter();
		 downloadingList.setAdapter(mAdapter);
	     if(items.size()==0){
	        	noRecordHint.setVisibility(View.VISIBLE);
	        }
	     else{
	        	noRecordHint.setVisibility(View.GONE);
	        }
		return view;
	}
	DownloadAdapter mAdapter;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(
				updateReceiver);
	}

	class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
						R.layout.download_item, null);
				convertView.setTag(holder);
				holder.progress = (ProgressBar) convertView
						.findViewById(R.id.download_progress);
				holder.fileInfo = (TextView) convertView
						.findViewById(R.id.fileinfo);
				holder.filePrecent = (TextView) convertView
						.findViewById(R.id.download_precent);
				holder.thumbs = (ImageView) convertView
						.findViewById(R.id.download_thumbs);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final DownloadItem item = items.get(position);
			// 402 video, 403 picture, 404 audio
			switch (item.getType()) {
			case 402:
				holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment
						.getFormatString(
								SolraLixDragonApp.app.getString(R.string.video),
								item.getName())));
				break;
			case 403:
				holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment
						.getFormatString(SolraLixDragonApp.app.getString(R.string.pic),
								item.getName())));
				break;
			case 404:
				holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment
						.getFormatString(
								SolraLixDragonApp.app.getString(R.string.audio),
								item.getName())));
				break;
			default:
				holder.fileInfo.setText(item.getName());
				break;
			}
			// The URL tag lets updateProgress find this row's bar with findViewWithTag.
			holder.progress.setTag(item.getUrl());
			// Progress is read from the partial file on disk named by path and mid, so rows
			// rebuilt after scrolling show current progress even if broadcasts were missed.
			File file = new File(item.getPath()+File.separator+item.getMid());
			if(file.exists()){
				double precent ;
				// A zero expected length would give an infinite or NaN ratio, so progress is
				// treated as 0.
				if(item.getLength()==0){
					precent= 0;
				}
				else{
					// For example, 25 MB written of 100 MB gives 0.25, which with a max of 100
					// sets progress to 25.
					precent = file.length() * 1D
							/ item.getLength();
				}
				holder.progress
						.setProgress((int) (holder.progress.getMax() * precent));
				holder.filePrecent.setText(Utils.getFileFormatSize(item.getLength()));
				// updateProgress finds the size text by the broadcast's "name" extra, so it
				// matches only when that value equals this mid.
				holder.filePrecent.setTag(item.getMid());
			}
			else{
				// With no partial file yet, the bar shows 1 unit and the size text shows zero.
				holder.progress.setProgress(1);
				holder.filePrecent.setText("0.00M/0.00M");
				holder.filePrecent.setTag(item.getMid());
			}
			// A null or blank thumbnail URL falls back to the current user's head image.
			if(item.getThumbs() == null||item.getThumbs().trim().equals("")){
				Picasso.with(SolraLixDragonApp.app)
				.load(SolraLixDragonApp.user.getHeadimage())
				.placeholder(R.drawable.loadingimage).into(holder.thumbs);
			}
			else{
			
			Picasso.with(SolraLixDragonApp.app).load(item.getThumbs()).placeholder(R.drawable.loadingimage).into(holder.thumbs);
			}
			return convertView;
		}

	}

	class Holder {
		TextView fileInfo;
		TextView filePrecent;
		ProgressBar progress;
		ImageView thumbs;
	}

	BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "status" extra defaults to 4, which falls to the default branch and is
			// ignored.
			int action = intent.getIntExtra("status", 4);
			// 5: progress update, 2: download finished
			switch (action) {
			case 5:
				updateProgress(intent.getExtras());
				break;
			case 2:
				delete(intent.getExtras());
				break;
			default:
				break;
			}

		}
	};	

	/**
	 * Removes the first item whose URL matches the broadcast's "url" extra, using the iterator so
	 * removal inside the loop is allowed, then refreshes the list; once the last item is gone, the
	 * empty hint is shown.
	 */
	private void delete(Bundle bundle) {
		if (bundle != null) {
			dLog.d("DownloadManager", "delete downling list item success");
			String url = bundle.getString("url");
			if (null != url) {
				Iterator<DownloadItem> iter = items
						.iterator();
				while (iter.hasNext()) {
					DownloadItem item = iter.next();
					if (url.equals(item.getUrl())) {
						iter.remove();
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
						if(items.size()==0 &&noRecordHint!=null){
							noRecordHint.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}
		} else {
			dLog.d("DownloadManager", "delete downling list item error");
		}
	}

	private void updateProgress(Bundle bundle) {
		if (bundle != null) {
			dLog.d("DownloadManager", "update progress success");
			String url = bundle.getString("url");
			String name = bundle.getString("name");
			String download_size = bundle.getString("download_size");
			double precent = bundle.getDouble("precent");
			// findViewWithTag only searches rows currently attached to the list, so off-screen
			// rows are not updated here; getView recomputes them from the file when they return.
			ProgressBar proBar = (ProgressBar) downloadingList
					.findViewWithTag(url);
			if (proBar != null) {
				// precent is a fraction of the whole, as in getView; 0.4 with a max of 100 sets
				// progress to 40.
				proBar.setProgress((int) (proBar.getMax() * precent));
			}
			TextView sizeView = (TextView) downloadingList.findViewWithTag(name);
			if (sizeView != null) {
				sizeView.setText(download_size);
			}

		} else {
			dLog.d("DownloadManager", "update progress error");
		}
	}
}
