/*
 * Holds one media item, either filled from server JSON by fillAtom or built as a local file
 * through its setters for upload. getId and getFilePath return the same values as getMid and
 * getFullPath. Its string getters, except getFullPath and getFilePath, replace a null field with
 * an empty string and keep it, so they never return null. Pictures for each format are kept in
 * mediaInfoHashMap under keys such as "300-150"; getRPicture and getPicUrl read that map and
 * return null for a format the server did not send.
 */
package com.solralix.x63.entity;

import com.solralix.service.UploadFileThread;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One media atom: a server media (mid, domain, suffix and one RPicture per requested format) or a
 * local file waiting to be uploaded (fullPath, upload type, size).
 */
public class XFile implements Serializable, UploadFileThread.Uploadable {

	private static final long serialVersionUID = -6271871906187330741L;

	/**
	 * Codes for the type field, which holds the upload type; the server's media type is kept
	 * separately in mType, which fillAtom reads from "mtype".
	 */
	public static final int TYPE_VIDEO = 200;

	public static final int TYPE_PICTURE = 300;

	public static final int TYPE_AUDIO = 400;

	private String mid;

	private String name;

	private String suffix;

	private String domain;

	private String fullPath;

	private int type;// 上传类型 200视频 300图片 400音频

	private int mType;// 服务器媒体类型

	private long size;

	private int width;

	private int height;

	private int times;// 时长(秒)

	private int likeCount;

	private boolean like;

	private int commentCount;

	private boolean loaded;

	/**
	 * Created here, but setMediaInfoHashMap can set it to null, so every read goes through
	 * getMediaInfoHashMap, which recreates the map when needed.
	 */
	private HashMap<String, RPicture> mediaInfoHashMap = new HashMap<String, RPicture>();

	public String getMid() {
		// The empty string is stored back into the field, so toString, which reads fields
		// directly, also shows "" once this getter has run.
		if (mid == null) {
			mid = "";
		}
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * The media id, as getMid.
	 */
	public String getId() {
		return getMid();
	}

	public String getName() {
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSuffix() {
		if (suffix == null) {
			suffix = "";
		}
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getDomain() {
		if (domain == null) {
			domain = "";
		}
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * Unlike the other string getters there is no null guard, so this returns null until
	 * setFullPath is called.
	 */
	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	/**
	 * The local file path, as getFullPath.
	 */
	public String getFilePath() {
		return fullPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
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

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public boolean isLike() {
		return like;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public HashMap<String, RPicture> getMediaInfoHashMap() {
		if (mediaInfoHashMap == null) {
			mediaInfoHashMap = new HashMap<String, RPicture>();
		}
		return mediaInfoHashMap;
	}

	public void setMediaInfoHashMap(HashMap<String, RPicture> mediaInfoHashMap) {
		this.mediaInfoHashMap = mediaInfoHashMap;
	}

	/**
	 * The picture of format fmt ("300-150" ...), or null when the server sent none.
	 */
	public RPicture getRPicture(String fmt) {
		return getMediaInfoHashMap().get(fmt);
	}

	/**
	 * The url of format fmt, or null when the server sent none.
	 */
	public String getPicUrl(String fmt) {
		// With fmt "300-150" and an entry whose url is u, this returns u; with no entry it returns
		// null without calling RPicture.
		RPicture picture = getRPicture(fmt);
		return picture == null ? null : picture.getUrl();
	}

	/**
	 * Fills this atom from one media JSON: {mid, name, suffix, domain, mtype, size, width, height,
	 * times, likeCount, like, commentCount, mediaInfo:{"300-150":{url, width, height, size}, ...}}.
	 */
	public void fillAtom(JSONObject json) {
		if (json == null) {
			return;
		}
		// The id comes from "mid" when that key exists and from "id" otherwise; optString gives ""
		// when the key is missing, so {"id":"42"} gives mid "42".
		this.mid = json.has("mid") ? json.optString("mid") : json.optString("id");
		this.name = json.optString("name");
		this.suffix = json.optString("suffix");
		this.domain = json.optString("domain");
		// Only the server media type is set here; the upload type field is never touched by
		// fillAtom.
		this.mType = json.optInt("mtype");
		this.size = json.optLong("size");
		this.width = json.optInt("width");
		this.height = json.optInt("height");
		this.times = json.optInt("times");
		this.likeCount = json.optInt("likeCount");
		this.like = json.optBoolean("like");
		this.commentCount = json.optInt("commentCount");
		// Entries are added to the existing map without clearing it, so a second fill keeps any
		// formats from the earlier JSON that the new one lacks.
		JSONObject infos = json.optJSONObject("mediaInfo");
		if (infos != null) {
			Iterator<String> keys = infos.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				RPicture picture = new RPicture();
				// The key is stored even when its value is not a JSON object; in that case
				// optJSONObject passes null to fillThis.
				picture.fillThis(infos.optJSONObject(key));
				getMediaInfoHashMap().put(key, picture);
			}
		}
	}

	@Override
	public String toString() {
		// Fields are read directly, so a field that no getter has replaced prints as "null".
		return "XFile [mid=" + mid + ", name=" + name + ", suffix=" + suffix + ", fullPath=" + fullPath + ", type="
				+ type + ", mType=" + mType + ", mediaInfo=" + mediaInfoHashMap + "]";
	}
}
