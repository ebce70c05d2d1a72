/*
 * Holds one stored rendition of a media atom: its address, pixel dimensions and byte size, read
 * from JSON by fillThis or set through the setters.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One format of a media atom (key "<mtype>-<size>", e.g. "300-150"): its url, pixel size and file
 * size in bytes.
 */
public class RPicture implements Serializable {

	private static final long serialVersionUID = -2817036558120436371L;

	private String url;

	private int width;

	private int height;

	private long size;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * A null json leaves the earlier values. Otherwise all four fields are overwritten, and a
	 * missing key gives "" for url and 0 for the numbers.
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		this.url = json.optString("url");
		this.width = json.optInt("width");
		this.height = json.optInt("height");
		// Read as a long so byte counts above the int range fit.
		this.size = json.optLong("size");
	}

	@Override
	public String toString() {
		return "RPicture [url=" + url + ", width=" + width + ", height=" + height + ", size=" + size + "]";
	}
}
