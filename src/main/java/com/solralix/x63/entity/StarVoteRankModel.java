/*
 * Holds one vote ranking entry parsed from JSON. fillOneModel copies the fields of one object, and
 * getModels turns a JSON array into a list by filling a new model for each element. The String
 * getters and getPicDetail store an empty value in place of null.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarVoteRankModel implements Serializable {

	private static final long serialVersionUID = -8855565512522843846L;
	private String id;//榜单id
	private String name;
	private String voteUrl;
	private XFile picDetail;//榜单图片
	private String updateTime;//更新时间
	private String deadline;//投票时间截至日期
	private int voteCount;//票数
	private int rank;//等级
	private int status;//状态
	
	
	public String getId() {
		if (id == null) {
			id = "";
		}
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getVoteUrl() {
		if (voteUrl == null) {
			voteUrl = "";
		}
		return voteUrl;
	}
	public void setVoteUrl(String voteUrl) {
		this.voteUrl = voteUrl;
	}
	public XFile getPicDetail() {
		if (picDetail == null) {
			picDetail = new XFile();
		}
		return picDetail;
	}
	public void setPicDetail(XFile picDetail) {
		this.picDetail = picDetail;
	}
	public String getUpdateTime() {
		if (updateTime == null) {
			updateTime = "";
		}
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getDeadline() {
		if (deadline == null) {
			deadline = "";
		}
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public int getVoteCount() {
		return voteCount;
	}
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * id, updateTime and deadline are read as longs and stored as decimal strings, so a missing
	 * key gives "0". picDetail is replaced only when the object has one; otherwise getPicDetail
	 * supplies a blank XFile.
	 */
	public void fillOneModel(JSONObject object){
		setId(String.valueOf(object.optLong("id")));
		setName(object.optString("name"));
		setUpdateTime(String.valueOf(object.optLong("updateTime")));
		setDeadline(String.valueOf(object.optLong("deadline")));
		
		if (object.optJSONObject("picDetail")!=null) {
			XFile xFile = new XFile();
			xFile.fillAtom(object.optJSONObject("picDetail"));
			setPicDetail(xFile);
		}
		this.setStatus(object.optInt("status"));
		this.setRank(object.optInt("rank"));
		this.setVoteCount(object.optInt("voteCount"));
		this.setVoteUrl(object.optString("voteUrl"));
	}
	
	/**
	 * Expects a non-null array whose elements are JSON objects, since each element goes straight
	 * into fillOneModel. An empty array gives an empty list.
	 */
	public  static ArrayList<StarVoteRankModel> getModels(JSONArray array){
		ArrayList<StarVoteRankModel> models = new ArrayList<StarVoteRankModel>();
		for (int i = 0; i < array.length(); i++) {
			StarVoteRankModel model = new StarVoteRankModel();
			model.fillOneModel(array.optJSONObject(i));
			models.add(model);
		}
		return models;
	}
	@Override
	public String toString() {
		// Prints fields directly, so unset values show as null rather than the getters' "" or
		// blank XFile.
		return "StarVoteRankModel [id=" + id + ", name=" + name + ", voteUrl="
				+ voteUrl + ", picDetail=" + picDetail + ", updateTime="
				+ updateTime + ", deadline=" + deadline + ", voteCount="
				+ voteCount + ", rank=" + rank + ", status=" + status + "]";
	}
	
	
	
}
