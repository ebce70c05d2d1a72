/*
 * Holds a sign-in result: a score, a day count read from "loveDayCount", a rank and a sign status.
 */
package com.solralix.x63.data;

import java.io.Serializable;

import org.json.JSONObject;

public class Sign  implements Serializable{
	private static final long serialVersionUID = 8090816310532920282L;
	private int score;
	private int loveCount;
	private int loveRank;
	private int signStatus;
    public int getSignStatus() {
        return signStatus;
    }
    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }
    public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getLoveRank() {
		return loveRank;
	}
	public void setLoveRank(int loveRank) {
		this.loveRank = loveRank;
	}
	public int getLoveCount() {
		return loveCount;
	}
	public void setLoveCount(int loveCount) {
		this.loveCount = loveCount;
	}
	
	/**
	 * Only score, loveCount and loveRank come from the JSON, each 0 when missing. signStatus keeps
	 * its current value and changes only through its setter.
	 */
	public void fillThis(JSONObject json){
		score = json.optInt("score");
		loveCount = json.optInt("loveDayCount");
		loveRank = json.optInt("loveRank");
	}
	
	
}
