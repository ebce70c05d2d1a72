/*
 * Shows a 300-0 thumbnail in a GIF view when it is already on disk; otherwise it starts a download
 * and shows a placeholder image and a progress bar. Both overloads follow the same path for two
 * different GIF view types. A network URL is mapped to its cache file path. When the download task
 * reports back, it calls the same method again, which checks the cache path once more.
 */
package com.solralix.x63.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solralix.gifview.GifView;
import com.solralix.widget.GIFView;
import com.solralix.widget.ZoomState;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.http.task.loadBmpFromNetTask;

import java.io.File;

public class LoadGifThumbFromNet {
	
	public static void loadThumbFromNet(final Context context,boolean loadfromsdcard,final GIFView gifView,final ImageView imageView,final XFile mediaData,final ProgressBar progressBar,final View.OnClickListener listener){
		String path= mediaData.getPicUrl("300-0");
		// Only http URLs are mapped to a cache path; any other value is used as a local file path
		// unchanged.
		if (path!=null&&path.startsWith("http")) {
			path = OfflineUtil.makeCacheBitmapPath(mediaData.getPicUrl("300-0"));
		}
		boolean loadfromcache = false;
		
		// Without a picture URL there is nothing to load or show.
		if (path==null) {
			return;
		}
		File f =new File(path);
		if (f.exists()) {
			gifView.setVisibility(View.VISIBLE);
			
			gifView.setFilePath(path);
			
			
			if (listener!=null) {
				gifView.setOnClickListener(listener);
			}
			
			loadfromcache = true;
			
		}
		if (!loadfromcache) {
			if (!loadfromsdcard) {
				// When loadfromsdcard is true no task starts, and the placeholder stays until a
				// later call finds the file. The callback passes on the flag the task reports, so
				// a repeat call with true starts no second download.
				loadBmpFromNetTask loadtask = new loadBmpFromNetTask(context,new loadBmpFromNetTask.FromNetListener() {
					@Override
					public void fromNet(Movie movie, Bitmap originBitmap,boolean loadfromsdcard, String path) {
						loadThumbFromNet(context, loadfromsdcard,gifView, imageView, mediaData,progressBar,listener);
					}
				});
				
				loadtask.execute(mediaData.getPicUrl("300-0"),null);
			}
			
			if (imageView!=null) {
				imageView.setVisibility(View.VISIBLE);
			}
			if (progressBar!=null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			
			gifView.setVisibility(View.GONE);
		}else {
			if (imageView!=null) {
				imageView.setVisibility(View.GONE);
			}
			if (progressBar!=null) {
				progressBar.setVisibility(View.GONE);
			}
		}
		
	
	}
	
public static void loadThumbFromNet(final Context context,boolean loadfromsdcard,final GifView gifView,final ImageView imageView,final XFile mediaData,final ProgressBar progressBar,final View.OnClickListener listener){
		String path= mediaData.getPicUrl("300-0");
		if (path!=null&&path.startsWith("http")) {
			path = OfflineUtil.makeCacheBitmapPath(mediaData.getPicUrl("300-0"));
		}
		boolean loadfromcache = false;
		if (path==null) {
			return;
		}
		// A fresh ZoomState is attached on each call, before the file check, so any earlier zoom
		// on this view is replaced even when the file is still missing.
		ZoomState mZoomState = new ZoomState() ;
		File f =new File(path);
		gifView.setZoomState(mZoomState);
		if (f.exists()) {
			gifView.setVisibility(View.VISIBLE);
			// Decoding and display begin only after the file path is set.
			gifView.setGifFile(path);
			gifView.startDecodeAndShow();
			
			if (listener!=null) {
				gifView.setOnClickListener(listener);
			}
			
			loadfromcache = true;
			
		}
		if (!loadfromcache) {
			if (!loadfromsdcard) {
				loadBmpFromNetTask loadtask = new loadBmpFromNetTask(context,new loadBmpFromNetTask.FromNetListener() {
					@Override
					public void fromNet(Movie movie, Bitmap originBitmap,boolean loadfromsdcard, String path) {
						loadThumbFromNet(context, loadfromsdcard,gifView, imageView, mediaData,progressBar,listener);
					}
				});
				
				loadtask.execute(mediaData.getPicUrl("300-0"),null);
			}
			
			if (imageView!=null) {
				imageView.setVisibility(View.VISIBLE);
			}
			if (progressBar!=null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			
			gifView.setVisibility(View.GONE);
		}else {
			if (imageView!=null) {
				imageView.setVisibility(View.GONE);
			}
			if (progressBar!=null) {
				progressBar.setVisibility(View.GONE);
			}
		}
		
	
	}

}
