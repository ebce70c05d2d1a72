/*
 * Holds one group's data parsed from JSON. fillThis reads each field from a JSONObject with opt*
 * calls, so a missing key becomes 0 or an empty string. A nested "creator" object is parsed into a
 * fresh UserInfo. The string getters replace null with "" and store it, and getUserInfo creates an
 * empty UserInfo on first access, so callers reading through getters never get null. Instances are
 * held by FtuanConversation and listed by FtuanConversationsEntity.
 */
package com.solralix.x63.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Ftuan implements Serializable{
	
	private static final long serialVersionUID=2312313L;
	
	/**
	 * Starts at 24 rather than 0; fillThis overwrites it with optLong("id"), which yields 0 when
	 * the key is absent.
	 */
	private long id=24;
	
	private UserInfo userInfo;
	
	private int appId;
	
	private String appName;
	
	private String headface;
	
	private String background;
	
	private String name;
	
	private String card;
	
	private String descrp;
	
	private int top;
	
	private int maxMember;
	
	private int currMember;
	
	private int rank;
	
	private long createDate;
	
	private int joined=0;//是否有加入该群，默认没有加入
	
	private int pushMessage;	
	
	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getJoined() {
		return joined;
	}

	public void setJoined(int joined) {
		this.joined = joined;
	}

	public int getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(int pushMessage) {
		this.pushMessage = pushMessage;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public UserInfo getUserInfo() {
		// The empty UserInfo is kept in the field, so later calls return the same instance and
		// Group can read creator fields without null checks.
		if(null==userInfo) userInfo=new UserInfo();
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}	

	public String getHeadface() {
		// Writing "" back replaces the null permanently, not just in the return value; the same
		// pattern is used by the other string getters below.
		if(null==headface)
			headface="";
		return headface;
	}

	public void setHeadface(String headface) {
		this.headface = headface;
	}

	public String getBackground() {
		if(null==background)
			background="";
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getName() {
		if(null==name)
			name="";
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCard() {
		if(null==card)
			card="";
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getDescrp() {
		if(null==descrp)
			descrp="";
		return descrp;
	}

	public void setDescrp(String descrp) {
		this.descrp = descrp;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getMaxMember() {
		return maxMember;
	}

	public void setMaxMember(int maxMember) {
		this.maxMember = maxMember;
	}

	public int getCurrMember() {
		return currMember;
	}

	public void setCurrMember(int currMember) {
		this.currMember = currMember;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public void fillThis(JSONObject jo)
	{
		// A null object is logged, and every field keeps its previous value rather than being
		// reset.
		if(null==jo)
		{
        	Log.e("json_parse_log","ftuan "+"json is null!");
			return;
		}
		// Each opt call returns a default instead of throwing, so a partial object still fills
		// whatever keys it has.
		setId(jo.optLong("id"));
		setHeadface(jo.optString("headface"));
		setBackground(jo.optString("background"));
		setCard(jo.optString("card"));
		setName(jo.optString("name"));
		setDescrp(jo.optString("descrp"));
		setTop(jo.optInt("top"));
		
		setMaxMember(jo.optInt("maxMember"));
		setCurrMember(jo.optInt("currMember"));
		setRank(jo.optInt("rank"));
		setPushMessage(jo.optInt("pushMessage"));
		// The JSON key is "createTime" even though the field is createDate.
		setCreateDate(jo.optLong("createTime"));
		setJoined(jo.optInt("joined"));
		setAppName(jo.optString("appName"));
		setAppId(jo.optInt("appId"));
		
		// A new UserInfo replaces any earlier creator on every call, so refilling an object never
		// merges old creator data.
		userInfo=new UserInfo();
		userInfo.fillThis(jo.optJSONObject("creator"));
		setUserInfo(userInfo);
		
	}
	@Override
	public String toString() {
		// Reads fields directly rather than through the getters, so strings not yet read print as
		// null; appId, appName, joined and pushMessage are left out.
		return "Ftuan [id=" + id + ", userInfo=" + userInfo + ", headface="
				+ headface + ", background=" + background + ", name=" + name
				+ ", card=" + card + ", descrp=" + descrp + ", top=" + top
				+ ", maxMember=" + maxMember + ", currMember=" + currMember
				+ ", rank=" + rank + ", createDate=" + createDate + "]";
	}
	
	

}
