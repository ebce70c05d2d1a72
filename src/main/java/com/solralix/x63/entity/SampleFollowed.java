/*
 * Holds three follow counts and a message. fillThis sets only the counts, from the JSON keys
 * "followed", "followedMe" and "eachOther", and leaves msg unchanged.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class SampleFollowed implements Serializable {
	private static final long serialVersionUID = 3683231187678839494L;
	private int followed;
	private int followedme;
	private int followedEachother;
	private String msg;
	/**
	 * Replaces a null message with "" and stores it, so later reads also see "".
	 */
	public String getMsg() {
		if (msg == null)
			msg = "";
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getFollowed() {
		return followed;
	}
	public void setFollowed(int followed) {
		this.followed = followed;
	}
	public int getFollowedme() {
		return followedme;
	}
	public void setFollowedme(int followedme) {
		this.followedme = followedme;
	}
	public int getFollowedEachother() {
		return followedEachother;
	}
	public void setFollowedEachother(int followedEachother) {
		this.followedEachother = followedEachother;
	}
	/**
	 * optInt gives 0 for a missing or non-numeric key, so an absent count resets that field to
	 * zero.
	 */
	public void fillThis(JSONObject json) {
		followed = json.optInt("followed");
		followedme = json.optInt("followedMe");
		followedEachother = json.optInt("eachOther");
	}
}
