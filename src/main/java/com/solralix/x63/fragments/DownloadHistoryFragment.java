/*
 * Shows the user's past downloads in a pull-to-refresh list and lets any row be queued for
 * download again. onCreateView wires the list to DownloadAdapter and starts request. The request's
 * listener fills the shared medias list, refreshes the adapter and toggles the empty hint; pulling
 * the list repeats the same request. Each row's re-download button checks the target file through
 * DownloadUtil.check and, on result 4, calls the parent's callback and adds a DownloadItem to
 * DownloadManager. mTask holds the latest request so onDestroy can cancel it.
 */
package com.solralix.x63.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.download.DownloadManager;
import com.solralix.x63.download.DownloadUtil;
import com.solralix.x63.entity.DownloadMedia;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.http.task.DownloadListTask;
import com.solralix.x63.utils.TimeUtil;
import com.solralix.x63.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadHistoryFragment extends Fragment {

	private ListView downloadList;
	View noRecordHint;
	/**
	 * Backing list for DownloadAdapter; only the request listener changes it, and the adapter is
	 * notified after each change.
	 */
	private List<DownloadMedia> medias = new ArrayList<>();
	/**
	 * Set only by newInstance and not kept in the fragment arguments, so it can be null; the
	 * re-download handler checks it before calling.
	 */
	DownloadParentFragment.CallLoadingFragment callback;
	DownloadListTask mTask;
	PullToRefreshListView refreshView;
	public static DownloadHistoryFragment newInstance(DownloadParentFragment.CallLoadingFragment callback) {
		DownloadHistoryFragment fragment =  new DownloadHistoryFragment();
		fragment.callback = callback;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_list, null);
		noRecordHint = view.findViewById(R.id.no_download_text);
		refreshView = (PullToRefreshListView) view.findViewById(R.id.download_list);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				
				// Every refresh starts from "0" with loadmore false, so the response replaces the
				// list rather than appending to it.
				request("0", false);
			}
		});
		downloadList = refreshView.getRefreshableView();
		mAdapter = new DownloadAdapter();
		downloadList.setAdapter(mAdapter);
        // The hint reflects medias before the first response; on a fresh fragment the list is
        // empty, so the hint shows until data arrives.
        if(medias.size()==0){
        	noRecordHint.setVisibility(View.VISIBLE);
        }
        else{
        	noRecordHint.setVisibility(View.GONE);
        }
		request("0", false);
		return view;
	}
	/**
	 * Starts a DownloadListTask from start; when loadmore is false the current rows are cleared
	 * before the new ones are added, otherwise they are appended. Each call in this file passes
	 * false.
	 */
	private void request(String start, final boolean loadmore) {
		mTask = new DownloadListTask(start,new DownloadListTask.DownloadListListener() {
			
			@Override
			public void onpostDownloadList(List<DownloadMedia> m) {
				// Ends the pull-to-refresh spinner whether or not this request came from a pull.
				refreshView.onRefreshComplete();
				if(!loadmore)
					medias.clear();
				medias.addAll(m);
				mAdapter.notifyDataSetChanged();
				if(medias.size()==0){
		        	noRecordHint.setVisibility(View.VISIBLE);
		        }
		        else{
		        	noRecordHint.setVisibility(View.GONE);
		        }
			}
		});
		mTask.executeA(null,null);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the most recently started task is kept, so earlier ones are not cancelled here.
		if(mTask!=null){
			mTask.cancel(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any refresh animation still running while the view is torn down.
		refreshView.onRefreshComplete();
	}

	DownloadAdapter mAdapter;

	class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return medias.size();
		}

		@Override
		public Object getItem(int position) {
			return medias.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Views are looked up once per inflated row and cached in a Holder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(
						R.layout.download_history_item, null);
				holder.fileInfo = (TextView) convertView
						.findViewById(R.id.fileinfo);
				holder.time = (TextView) convertView
						.findViewById(R.id.download_time);
				holder.fileSize = (TextView) convertView
						.findViewById(R.id.file_size);
				holder.thumbs = (ImageView) convertView
						.findViewById(R.id.download_thumbs);
				holder.redownload = convertView.findViewById(R.id.reload);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final DownloadMedia item = medias.get(position);
			holder.time.setText(TimeUtil.getBeforeTimeStr(item.getCreateTime()));
			final HashMap<String, RPicture> mediaMaps = item.getMediaInfoHashMap();
			final String mid = item.getMid();
			// 402 video, 403 picture, 404 audio
			switch (item.getXpType()) {
			case 402:
				holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment
						.getFormatString(
								SolraLixDragonApp.app.getString(R.string.video),
								item.getName())));
				// The size comes from the map entry for the item's type; a missing entry shows the
				// unknown-size string instead of a stale value from a recycled row.
				if (mediaMaps.get("200-102") != null) {
					holder.fileSize.setText(Utils
							.getFileFormatSize((mediaMaps.get("200-102")
									.getSize())));
				}
				else{
					holder.fileSize.setText(R.string.unkown);
				}
				break;
			case 403:
				holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment
						.getFormatString(SolraLixDragonApp.app.getString(R.string.pic),
								item.getName())));
				if (mediaMaps.get("300-0") != null) {
					holder.fileSize.setText(Utils
							.getFileFormatSize((mediaMaps.get("300-0")
									.getSize())));
				}
				else{
					holder.fileSize.setText(R.string.unkown);
				}
				break;
			case 404:
				holder.fileInfo.setText(Html.fromHtml(DownloadParentFragment
						.getFormatString(
								SolraLixDragonApp.app.getString(R.string.audio),
								item.getName())));
				if (mediaMaps.get("400-300") != null) {
					holder.fileSize.setText(Utils
							.getFileFormatSize((mediaMaps.get("400-300")
									.getSize())));
				}
				else{
					holder.fileSize.setText(R.string.unkown);
				}
				break;
			}
			// A missing "300-250" entry falls back to the current user's head image; the click
			// handler below makes the same choice for the thumbnail it queues.
			final RPicture mediaInfo = mediaMaps.get("300-250");
			if(mediaInfo==null){
				Picasso.with(SolraLixDragonApp.app)
				.load(SolraLixDragonApp.user.getHeadimage())
				.placeholder(R.drawable.default_user).into(holder.thumbs);
			}
			else{
				Picasso.with(SolraLixDragonApp.app)
				.load(mediaInfo.getUrl())
				.placeholder(R.drawable.default_user).into(holder.thumbs);
			}
			

			holder.redownload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// These stay empty, with size 0, when the type is not one of the three cases
					// or its entry is missing, and are still passed to DownloadUtil.check.
					String url = "" ;
					long size = 0L;
					String format="";
					switch (item.getXpType()) {
					case 402:
						if (mediaMaps.get("200-102") != null) {
							url = mediaMaps.get("200-102").getUrl();
							size = mediaMaps.get("200-102").getSize();
							format = "200-102";
						}
						break;
					case 403:
						if (mediaMaps.get("300-0") != null) {
							url = mediaMaps.get("300-0").getUrl();
							size = mediaMaps.get("300-0").getSize();
							format = "300-0";
						}
						break;
					case 404:
						if (mediaMaps.get("400-300") != null) {
							url = mediaMaps.get("400-300").getUrl();
							size = mediaMaps.get("400-300").getSize();
							format = "400-300";
						}
						break;
					}
					// The saved file name is the item's mid plus the suffix DownloadUtil.getSuffix
					// takes from url, placed under the media download path.
					int result = DownloadUtil.check(url, Utils.getDownloadMediaPath(), "", size,mid+DownloadUtil.getSuffix(url));
					// Only result 4 queues the download; results 2 and 1 show a toast and any
					// other value does nothing.
					if(result==4){
						if(callback!=null){
							// Lets the parent switch to the downloading tab before the new item is
							// added.
							callback.call();
						}
						String thumbs ;
						if(mediaInfo==null){
							thumbs = SolraLixDragonApp.user.getHeadimage();
						}
						else{
							thumbs = mediaInfo.getUrl();
						}
						// format records which map key supplied url and size, so the queued item
						// matches the entry checked above.
						DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).addItem(DownloadUtil.getDownloadItem(item.getMediaInfoHashMap(),item.getXpType(),item.getMid(), format,thumbs,item.getName()));
					}
					else if(result==2){
						Toast.makeText(SolraLixDragonApp.app, R.string.download_queue_hasexist, Toast.LENGTH_SHORT).show();
					}
					else if(result==1){
						Toast.makeText(SolraLixDragonApp.app, Utils.getDownloadMediaPath()+SolraLixDragonApp.app.getString(R.string.filepath_hascontain_file), Toast.LENGTH_SHORT).show();
					}
				}
			});

			return convertView;
		}

	}

	class Holder {
		TextView fileInfo;
		TextView time;
		ImageView thumbs;
		TextView fileSize;
		private View redownload;
	}
}
