/*
 * Display model for one row that Group.convertData builds. It holds a group's id, creator, counts,
 * styled description and last-message preview, plus a groupType naming the source list. The
 * getters for strings, the creator and both SpannableStringBuilder fields return empty values
 * instead of null. All but getBackground store that empty value back into the field.
 */
package com.solralix.x63.entity;

import android.text.SpannableStringBuilder;

import java.io.Serializable;

public class GroupItem implements Serializable{
	
	private static final long serialVersionUID = 1237897123987L;
	/**
	 * convertData assigns MY_GROUP to mines, TOP_GROUP to tops, MY_ADD_GROUP to joins and
	 * HOT_GROUP to hots; these item types differ from Group's section constants, 0 and 1.
	 */
	public static final int MY_GROUP=0;
	public static final int MY_ADD_GROUP=1;
	public static final int TOP_GROUP=2;
	public static final int HOT_GROUP=3;
	
	
	private long id;
	
	private UserInfo creater;
	
	private String groupAvatar;
	
	private String groupName;
	
	private SpannableStringBuilder intr;
	
	private int  memberCount;
	
	private int maxMemberCount;
	
	private int rank;
	
	private long date;
	
	private int groupType;
	
	/**
	 * Holds the conversation's unread count from setGroup; stays 0 for hot items.
	 */
	private int msgCount;
	
	private SpannableStringBuilder lastContent;
	
	private String background;
	
	private String groupCard;
	
	/**
	 * Copied from the first letter in setGroup; it stays 0, the same value as the text case, for
	 * hot items and for conversations without letters.
	 */
	private int ctype;
	
	private int top;
	
	private int pushMessage;
	
	
	
	public int getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(int pushMessage) {
		this.pushMessage = pushMessage;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public SpannableStringBuilder getLastContent() {
		// The builder is created once and kept, so changes made to the returned object change this
		// item's preview.
		if(null==lastContent) lastContent=new SpannableStringBuilder();
		return lastContent;
	}

	public void setLastContent(SpannableStringBuilder lastContent) {
		this.lastContent = lastContent;
	}

	public String getGroupCard() {
		if(null==groupCard) groupCard="";
		return groupCard;
	}

	public void setGroupCard(String groupCard) {
		this.groupCard = groupCard;
	}

	public int getMaxMemberCount() {
		return maxMemberCount;
	}

	public void setMaxMemberCount(int maxMemberCount) {
		this.maxMemberCount = maxMemberCount;
	}

	public String getBackground() {
		// Returns "" without storing it, so the field itself can stay null.
		return null==background?"":background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public UserInfo getCreater() {
		// Stores a new empty UserInfo, so repeated calls return the same creator object.
		if(null==creater) creater=new UserInfo();
		return creater;
	}

	public void setCreater(UserInfo creater) {
		this.creater = creater;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	

	public String getGroupAvatar() {
		if(null==groupAvatar) groupAvatar="";
		return groupAvatar;
	}

	public void setGroupAvatar(String groupAvatar) {
		this.groupAvatar = groupAvatar;
	}

	

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public String getGroupName() {
		if(null==groupName) groupName="";
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	
	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public SpannableStringBuilder getIntr() {
		if(null==intr) intr=new SpannableStringBuilder("");
		return intr;
	}

	public void setIntr(SpannableStringBuilder intr) {
		this.intr = intr;
	}

	

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

}
