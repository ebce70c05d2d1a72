/*
 * Holds one chat message filled by fillOne, plus local state for sending (uploaded) and playback
 * (isplayed). fillOne sets the plain fields first, then builds a photo, media or sticker object
 * only for the keys that are present. A key that is absent leaves the earlier object in place, so
 * refilling the same instance can keep stale attachments.
 */
package com.solralix.x63.entity;

import com.solralix.x63.emoji.MotionItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One chat message: text (ctype 0), picture (300, photoFile), video or voice (200/400,
 * mediaEntity) or sticker (11000, item). me is 1 when the current user sent it.
 */
public class Letter implements Serializable {

	private static final long serialVersionUID = 6236307916453035212L;

	private int id;

	private int ctype;

	private String content;

	private String time;// 毫秒

	private int me;

	/**
	 * Starts true and fillOne never changes it, so every message read from JSON counts as
	 * uploaded.
	 */
	private boolean uploaded = true;

	private boolean isplayed;

	private XFile photoFile;

	private MediaEntity mediaEntity;

	private MotionItem item;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public String getContent() {
		if (content == null) {
			content = "";
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * A null time is replaced by the current time on the first call and kept, so repeated calls
	 * return the same value.
	 */
	public String getTime() {
		if (time == null) {
			time = String.valueOf(System.currentTimeMillis());
		}
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getMe() {
		return me;
	}

	public void setMe(int me) {
		this.me = me;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public boolean isIsplayed() {
		return isplayed;
	}

	public void setIsplayed(boolean isplayed) {
		this.isplayed = isplayed;
	}

	public XFile getPhotoFile() {
		return photoFile;
	}

	public void setPhotoFile(XFile photoFile) {
		this.photoFile = photoFile;
	}

	public MediaEntity getMediaEntity() {
		return mediaEntity;
	}

	public void setMediaEntity(MediaEntity mediaEntity) {
		this.mediaEntity = mediaEntity;
	}

	public MotionItem getItem() {
		return item;
	}

	public void setItem(MotionItem item) {
		this.item = item;
	}

	/**
	 * Fills from {id, ctype, content, time, me, photo{atom}, media{media}, item{sticker}}.
	 */
	public void fillOne(JSONObject json) {
		if (json == null) {
			return;
		}
		id = json.optInt("id");
		ctype = json.optInt("ctype");
		content = json.optString("content");
		// A missing time reads as 0, so the field holds "0" and the fallback in getTime never
		// applies to a parsed message.
		time = String.valueOf(json.optLong("time"));
		// A missing me reads as 0; Fmessage.fillThis then sets it to 1 when the sender is the
		// current user and the reply gave no me.
		me = json.optInt("me");
		JSONObject photo = json.optJSONObject("photo");
		if (photo != null) {
			photoFile = new XFile();
			photoFile.fillAtom(photo);
			photoFile.setmType(300);
		}
		JSONObject media = json.optJSONObject("media");
		if (media != null) {
			mediaEntity = new MediaEntity();
			mediaEntity.fillOne(media);
			// The media takes its type from the message's ctype; for example, ctype 400 gives the
			// media mType 400.
			mediaEntity.setmType(ctype);
		}
		JSONObject itemJson = json.optJSONObject("item");
		if (itemJson != null) {
			item = new MotionItem();
			item.fillOne(itemJson);
		}
	}

	@Override
	public String toString() {
		return "Letter [id=" + id + ", ctype=" + ctype + ", content=" + content + ", time=" + time + ", me=" + me + "]";
	}
}
