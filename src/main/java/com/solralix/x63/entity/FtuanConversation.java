/*
 * Pairs one group (Ftuan) with its message data (Fmessage) and an unread count, all parsed from
 * JSON. parseJson walks the "list" array and builds one conversation per element through fillThis,
 * which creates fresh Ftuan and Fmessage objects and hands each its nested JSON object.
 */
package com.solralix.x63.entity;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FtuanConversation implements Serializable{
	
	private static final long serialVersionUID=45346L;
	
	private Ftuan ftuan;
	
	private Fmessage fmessage;
	
	private int unreadCount;
	
	/**
	 * Creates and keeps an empty Ftuan when none is set, so chained reads in Group.setGroup do not
	 * stop on null.
	 */
	public Ftuan getFtuan() {
		if(null==ftuan)ftuan=new Ftuan();
		return ftuan;
	}

	public void setFtuan(Ftuan ftuan) {
		this.ftuan = ftuan;
	}

	public Fmessage getFmessage() {
		if(null==fmessage)fmessage=new Fmessage();
		return fmessage;
	}

	public void setFmessage(Fmessage fmessage) {
		this.fmessage = fmessage;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void fillThis(JSONObject jo)
	{
		if(null==jo)
		{
        	Log.e("json_parse_log","FtuanConversation "+"json is null!");
			return;
		}
		setUnreadCount(jo.optInt("unreadCount"));
		// Fresh objects replace any ftuan and fmessage set earlier, even when the nested key is
		// absent.
		ftuan=new Ftuan();
		ftuan.fillThis(jo.optJSONObject("ftuan"));
		fmessage=new Fmessage();
		fmessage.fillThis(jo.optJSONObject("fmessage"));
	}
	
	public static ArrayList<FtuanConversation> parseJson(JSONObject jsonObject)
	{
		JSONArray jonaArray=jsonObject.optJSONArray("list");
		ArrayList<FtuanConversation> list=new ArrayList<FtuanConversation>();
		// The total is taken from "total", not from the array's length.
		list.setTotal(jsonObject.optInt("total"));
		for (int i = 0; i < jonaArray.length(); i++) {
			JSONObject jo=jonaArray.optJSONObject(i);
			FtuanConversation conversation=new FtuanConversation();
			conversation.fillThis(jo);
			list.add(conversation);
		}
		return list;
	}


}
