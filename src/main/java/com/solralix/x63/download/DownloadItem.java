/*
 * A serializable holder for one queued download, with one field per column of DbOperator's
 * download table. DbOperator fills it from a row in getdownloadItem and writes it to a row in
 * insertDownloadItem.
 */
package com.solralix.x63.download;

import java.io.Serializable;

/**
 * One media in the download queue: url, the file name mid ("<mid><.ext>") saved under path, its
 * goods type (402 video, 403 photo, 404 audio), price paid, size in bytes (length), thumbnail url,
 * queue time and downloadStatus.
 */
public class DownloadItem implements Serializable {

	/**
	 * A fixed id keeps existing serialized items readable after edits that leave the fields
	 * compatible.
	 */
	private static final long serialVersionUID = -2617347010412839126L;

	private String url;

	private String name;

	private String mid;

	private String path;

	private String suffix;

	private String thumbs;

	private int type;

	private int price;

	/**
	 * Stored as long so that sizes beyond the int range fit.
	 */
	private long length;

	private long time;

	/**
	 * The value that getdownloadItem filters the queue on.
	 */
	private int downloadStatus;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getThumbs() {
		return thumbs;
	}

	public void setThumbs(String thumbs) {
		this.thumbs = thumbs;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
}
