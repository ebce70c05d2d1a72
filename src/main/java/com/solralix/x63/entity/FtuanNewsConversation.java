package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group's recent messages with their news and unread counters.
 */
public class FtuanNewsConversation implements Serializable
{

	private static final long serialVersionUID = 134534530000123L;
	
	private String ftid;
	private ArrayList<Fmessage> messages;
	private int newsCount;
	private int unreadCount;
	
	
	
	
	/**
	 * @return the ftid
	 */
	public String getFtid() {
		// Turns a missing ftid into "" on first read and stores it.
		if (ftid==null) {
			ftid="";
		}
		return ftid;
	}
	/**
	 * @param ftid the ftid to set
	 */
	public void setFtid(String ftid) {
		this.ftid = ftid;
	}
	/**
	 * @return the messages
	 */
	public ArrayList<Fmessage> getMessages() {
		if (messages==null) {
			messages=new ArrayList<Fmessage>();
		}
		return messages;
	}
	/**
	 * @param messages the messages to set
	 */
	public void setMessages(ArrayList<Fmessage> messages) {
		this.messages = messages;
	}
	/**
	 * @return the newsCount
	 */
	public int getNewsCount() {
		return newsCount;
	}
	/**
	 * @param newsCount the newsCount to set
	 */
	public void setNewsCount(int newsCount) {
		this.newsCount = newsCount;
	}
	
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public int getUnreadCount() {
		return this.unreadCount;
	}
	
	/**
	 * A null object leaves every field untouched; missing keys become "" or 0.
	 */
	public void fillThis(JSONObject jsonObject)
	{
		if (jsonObject!=null) {

			setFtid(jsonObject.optString("ftid"));
			// Whatever Fmessage.parseJson returns for a missing "fmessages" array is stored as is;
			// getMessages replaces null with an empty list.
			setMessages(Fmessage.parseJson(jsonObject.optJSONArray("fmessages")));
			setNewsCount(jsonObject.optInt("newsCount"));
			setUnreadCount(jsonObject.optInt("unreadCount")); 
		}
	}
	
	/**
	 * Throws when "list" is absent, because length() is called on the null optJSONArray result.
	 * Unlike FtuanConversation.parseJson, no total is read.
	 */
	public static ArrayList<FtuanNewsConversation> parseJson(JSONObject jsonObject)
	{
		JSONArray jonaArray=jsonObject.optJSONArray("list");
		ArrayList<FtuanNewsConversation> list=new ArrayList<FtuanNewsConversation>();
		for (int i = 0; i < jonaArray.length(); i++) {
			JSONObject jo=jonaArray.optJSONObject(i);
			FtuanNewsConversation conversation=new FtuanNewsConversation();
			conversation.fillThis(jo);
			list.add(conversation);
		}
		return list;
	}
	
	@Override
	public String toString() {
		return "FtuanNewsConversation [ftid=" + ftid + ", messages="
				+ messages + ", newsCount=" + newsCount + ", unreadCount="
				+ unreadCount + "]";
	}
	



}
