/*
 * Holds the display data of one timeline row, set field by field through its setters. The only
 * logic is getHeight, which picks one of three bitmaps shared on the application object by the
 * row's media type and returns that bitmap's height. Every row of the same type therefore gets the
 * same frame height.
 */
package com.solralix.x63.entity;

import android.graphics.Bitmap;

import com.solralix.x63.SolraLixDragonApp;

import java.io.Serializable;

/**
 * One row of the board timeline, built from a StarPoint by TimeLineUtil. leftOrRight: 0 left, 1
 * right.
 */
public class ViewData implements Serializable {

	private static final long serialVersionUID = -5296092815612372542L;

	private int id;

	private String title;

	private int seeCount;

	private int replyCount;

	private long replyTime;

	private long sdDate;

	/**
	 * Media type of the row. getHeight acts on 400, 300, 1300 and 200, and treats any other value
	 * as having no picture frame.
	 */
	private int mType;

	private int viewCount;

	private String location;

	private int commentCount;

	private int upCount;

	private int leftOrRight;

	private String nickName;

	private String headFace;

	private String uid;

	private String imgUrl;

	private String mid;

	private String domain;

	private int playTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSeeCount(int seeCount) {
		this.seeCount = seeCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public long getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(long replyTime) {
		this.replyTime = replyTime;
	}

	public long getSdDate() {
		return sdDate;
	}

	public void setSdDate(long sdDate) {
		this.sdDate = sdDate;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getUpCount() {
		return upCount;
	}

	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public int getLeftOrRight() {
		return leftOrRight;
	}

	public void setLeftOrRight(int leftOrRight) {
		this.leftOrRight = leftOrRight;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setHeadFace(String headFace) {
		this.headFace = headFace;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	/**
	 * The height of the row's picture frame for its media type (400 music, 300/1300 photo, 200
	 * video); 0 for a row without a picture.
	 */
	public int getHeight() {
		// Stays null for types outside the three branches, for example 100, which makes the result
		// 0.
		Bitmap frame = null;
		if (mType == 400) {
			frame = SolraLixDragonApp.bOptions2;
		} else if (mType == 300 || mType == 1300) {
			frame = SolraLixDragonApp.bOptions1;
		} else if (mType == 200) {
			frame = SolraLixDragonApp.bOptions3;
		}
		// A shared bitmap that is still null also yields 0, so callers get 0 instead of an
		// exception. For example, mType 200 with bOptions3 set returns the pixel height of
		// bOptions3.
		return frame == null ? 0 : frame.getHeight();
	}
}
