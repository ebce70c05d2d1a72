package com.solralix.x63.entity;

import com.solralix.x63.utils.ResHandler;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A server-replaceable resource image (the splash): its resource name (imageId), url (imageValue)
 * and version. A new version is downloaded to the cache file, then copied over the resource.
 */
public class AsyncRes implements Serializable {

	private static final long serialVersionUID = -1804632413591307116L;

	private String imageId;

	private String imageValue;

	private int version;

	public String getImageId() {
		return imageId;
	}

	public String getImageValue() {
		return imageValue;
	}

	/**
	 * The url to download the image from, as getImageValue.
	 */
	public String getUrl() {
		return imageValue;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * The name of the file the download goes to in the cache directory.
	 */
	public String getCacheFilename() {
		// For example, imageId "splash" gives "splash" + ResHandler.POSTFIX.
		return imageId + ResHandler.POSTFIX;
	}

	/**
	 * Fills from the splash init {rn: name, ru: url, rv: version} (the ResHandler keys).
	 */
	public void fillThis(JSONObject json) {
		if (json == null) {
			return;
		}
		// Only imageId falls back to null when "rn" is missing, and getCacheFilename then gives
		// "null" + POSTFIX. The url falls back to "" and version to 0.
		imageId = json.optString(ResHandler.RNAME, null);
		imageValue = json.optString(ResHandler.RURL);
		version = json.optInt(ResHandler.RVERSION);
	}
}
