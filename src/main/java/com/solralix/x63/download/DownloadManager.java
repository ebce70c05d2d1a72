package com.solralix.x63.download;

import android.os.Handler;

import com.solralix.x63.db.DbOperator;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.utils.Utils;
import com.solralix.x63.utils.dLog;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps a single shared download queue; only one DownloadThread is tracked at a time, and items
 * run one by one from the head of the list.
 */
public class DownloadManager {

	public static final String DOWNLOAD_ACTION = "com.solralix.x63.downloadaction";

	public static final String TAG = "DownloadManager";

	private static DownloadManager instance;

	private DownloadThread downloadThread;

	private Handler mHandler;

	private List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();

	private DownloadManager(Handler handler) {
		mHandler = handler;
	}

	public List<DownloadItem> getDownloadItems() {
		return downloadItems;
	}

	/**
	 * The handler is used only when the first instance is created; later calls get the same
	 * instance and their handler is not used.
	 */
	public static DownloadManager getInstance(Handler handler) {
		synchronized (DownloadManager.class) {
			if (instance == null)
				instance = new DownloadManager(handler);
		}
		return instance;
	}

	/**
	 * Each call replaces the tracked thread, so stopDownload and isDownloading only see the most
	 * recent one. It counts as running from here, before its thread begins, so an item added
	 * meanwhile waits in the queue.
	 */
	public void startDownload(DownloadItem downloadItem) {
		dLog.d(TAG, "start download queue!");
		downloadThread = new DownloadThread(downloadItem.getUrl(), downloadItem.getMid(), downloadItem.getPath(),
				mHandler);
		downloadThread.setRunning(true);
		new Thread(downloadThread).start();
	}

	/**
	 * 重新开始
	 */
	public void restart() {
		dLog.d(TAG, "restart download!");
		// Resumes from the head of the queue; an empty queue does nothing.
		if (downloadItems != null && downloadItems.size() > 0) {
			DownloadItem downloadItem = downloadItems.get(0);
			startDownload(downloadItem);
		}
	}

	/**
	 * 停止下载
	 */
	public void stopDownload() {
		if (downloadThread != null) {
			dLog.d(TAG, "stop download!");
			downloadThread.setStop(true);
		}
	}

	public boolean isDownloading() {
		if (downloadThread != null) {
			return downloadThread.isRunning();
		}
		return false;
	}

	/**
	 * 添加下载
	 * 
	 * @param downloadItem
	 */
	public void addItem(DownloadItem downloadItem) {
		DbOperator.getDBOInstance().insertDownloadItem(downloadItem);
		dLog.d(TAG, "add item to download queue!");
		downloadItems.add(downloadItem);
		if (downloadThread != null && downloadThread.isRunning()) {
			return;
		}
		startDownload(downloadItem);
	}

	/**
	 * Removes only the first item whose URL matches, then starts the new head of the queue
	 * when the removed item was the head or nothing is downloading.
	 */
	public void removeItem(String url) {
		dLog.d(TAG, "remover item!");
		Iterator<DownloadItem> iter = downloadItems.iterator();
		while (iter.hasNext()) {
			DownloadItem item = iter.next();
			if (item.getUrl().equals(url)) {
				boolean wasHead = item == downloadItems.get(0);
				DbOperator.getDBOInstance().deleteDownloadItemByUrl(url);
				iter.remove();
				dLog.d(TAG, "remover item success!");
				if (wasHead || !isDownloading()) {
					next();
				}
				break;
			}
		}
	}

	private void next() {
		if (downloadItems.size() > 0) {
			DownloadItem downloadItem = downloadItems.get(0);
			startDownload(downloadItem);
			dLog.d(TAG, "download next file!");
		} else {
			dLog.d(TAG, "download quequ is null or all of the file has download over!");
		}
	}

	/**
	 * 下载检测
	 * @param name
	 * @param type
	 * @param price
	 * @param url
	 * @param length
	 * @param thumbs
	 * @param mid
	 * @return
	 */
	public int downloadCheck(String name, int type, int price, String url, long length, String thumbs,String mid) {
		dLog.d(TAG, "download check");
		// The mid value is passed as the file name, so the existence check looks for path/mid with
		// exactly the given length.
		int code = DownloadUtil.check(url, Utils.getDownloadMediaPath(), name,  length,mid);
		return code;
	}

}
