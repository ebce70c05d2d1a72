/*
 * Static helpers that decide whether a media file needs downloading and build DownloadItem records
 * from media details. check looks first at the file on disk and then at the database queue.
 * isValidate checks the same map entry that getDownloadItem later reads, so calling it first keeps
 * the builders from reaching a missing entry.
 */
package com.solralix.x63.download;

import com.solralix.x63.db.DbOperator;
import com.solralix.x63.entity.MediaEntity;
import com.solralix.x63.entity.RPicture;
import com.solralix.x63.entity.XFile;
import com.solralix.x63.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class DownloadUtil {

	public static final int CODE_EXIST = 1;
	public static final int CODE_EXIST_QUEUE = 2;
	public static final int CODE_ERROR = 3;
	public static final int CODE_SUCCESS = 4;
	public static final int CODE_MONEY_NOTENOUGH = 5;
	public static final int CODE_NETWORK_ERROR = 6;

	/**
	 * Returns only CODE_EXIST, CODE_EXIST_QUEUE or CODE_SUCCESS. A file already on disk with the
	 * expected length takes priority over a queued row with the same URL, and the disk lookup uses
	 * filename, not the name parameter.
	 */
	public static int check(String url, String path, String name,  long length,String filename) {
		boolean hasExist = hasExist(path, length, filename);
		if (hasExist) {
			return CODE_EXIST;
		}else{
			int count = DbOperator.getDBOInstance().selectCountDownloadItemByUrl(url);
			if (count > 0) {
				return CODE_EXIST_QUEUE;
			}else{
				return CODE_SUCCESS;
			}
		}
	}

	/**
	 * 判断下载文件是否存在
	 * 
	 * @param path
	 * @param filesize
	 * @return
	 */
	private static boolean hasExist(String path, long filesize, String filename) {
		// Creates the directory as a side effect when it is absent. A file whose length differs
		// from the expected size, such as a partial download, counts as not present.
		File basePath = new File(path);
		if (!basePath.exists()) {
			basePath.mkdir();
		}
		File file = new File(basePath.getPath() + File.separator + filename);
		if (file.exists() && file.length() == filesize) {
			return true;
		}
		return false;
	}

	public static String getSuffix(String url) {
		if (url == null) {
			return "";
		}
		// The dot is kept: a URL ending in video.mp4 yields .mp4, and a URL with no dot yields an
		// empty string.
		int index = url.lastIndexOf(".");
		if (index < 0) {
			return "";
		}
		String res = url.substring(index);
		return res;
	}

	/**
	 * 检测资源是否有效，对户无效的和兑换的资源，没有大小和Url
	 * 
	 * @param mediaEntity
	 * @param type
	 * @return
	 */
	public static boolean isValidate(MediaEntity mediaEntity, String type) {
		// Every check must pass: a first detail with a non-null map, an entry for the given type,
		// a non-blank URL and a nonzero size.
		if (mediaEntity == null) {
			return false;
		}
		if (mediaEntity.getMediaDetails().size() == 0) {
			return false;
		}
		HashMap<String, RPicture> map = mediaEntity.getMediaDetails().get(0).getMediaInfoHashMap();
		if (map == null) {
			return false;
		}
		RPicture rp = map.get(type);
		if (rp == null) {
			return false;
		}
		if (rp.getUrl() == null || rp.getUrl().trim().equals("")) {
			return false;
		}
		if (rp.getSize() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 创建下载对象
	 */
	public static DownloadItem getDownloadItem(MediaEntity mediaEntity, int type, int price, String mediaType, String munbs,
			String title) {
		DownloadItem downloadIteme = null;
		HashMap<String, RPicture> map = mediaEntity.getMediaDetails().get(0).getMediaInfoHashMap();
		RPicture rp = map.get(mediaType);
		// The mid field holds the on-disk file name, made of the first detail's mid plus the URL
		// suffix, which DownloadThread writes to. The name field holds the display title with the
		// same suffix, and length is the size that check later compares against.
		String filename = mediaEntity.getMediaDetails().get(0).getMid()+getSuffix(rp.getUrl());
		String showname = title + getSuffix(rp.getUrl());
		downloadIteme = new DownloadItem();
		downloadIteme.setDownloadStatus(DownloadThread.DOWNLOAD_INIT);
		downloadIteme.setLength(rp.getSize());
		downloadIteme.setName(showname);
		downloadIteme.setMid(filename);
		downloadIteme.setPath(Utils.getDownloadMediaPath());
		downloadIteme.setPrice(price);
		downloadIteme.setSuffix("");
		downloadIteme.setTime(System.currentTimeMillis());
		downloadIteme.setType(type);
		downloadIteme.setUrl(rp.getUrl());
		downloadIteme.setThumbs(munbs);
		return downloadIteme;
	}
	
	/**
	 * Works like the other builder but takes the map and id from the caller and leaves price
	 * unset; the map must contain the type key.
	 */
	public static DownloadItem getDownloadItem(HashMap<String, RPicture> map, int mediaType, String id,
			String type,String munbs,String title) {
		DownloadItem downloadIteme = null;
		RPicture rp = map.get(type);
		String filename = id+getSuffix(rp.getUrl());
		String showname = title + getSuffix(rp.getUrl());
		downloadIteme = new DownloadItem();
		downloadIteme.setDownloadStatus(DownloadThread.DOWNLOAD_INIT);
		downloadIteme.setLength(rp.getSize());
		downloadIteme.setName(showname);
		downloadIteme.setMid(filename);
		downloadIteme.setPath(Utils.getDownloadMediaPath());
		downloadIteme.setSuffix("");
		downloadIteme.setTime(System.currentTimeMillis());
		downloadIteme.setType(mediaType);
		downloadIteme.setUrl(rp.getUrl());
		downloadIteme.setThumbs(munbs);
		return downloadIteme;
	}

}
