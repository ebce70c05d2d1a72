package com.solralix.pictureselect;

import java.io.Serializable;

/**
 * A picture picked from the gallery (path, size in bytes, pixel size), or one already on the
 * server (mid, with its url as path).
 */
public class PictureDetail implements Serializable {

	/**
	 * Serializable so it can travel in the result Intent.
	 */
	private static final long serialVersionUID = -3406512934316027715L;

	private String path;

	private String mid;

	/**
	 * Bytes as MediaStore reports them; 0 for a server picture unless set.
	 */
	private long size;

	/**
	 * 0 when MediaStore has no size for the picture.
	 */
	private int width;

	private int height;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
