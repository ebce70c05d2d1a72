/*
 * Collects the group lists for one screen from two JSON responses. fillHotGroup records "total"
 * and appends a Ftuan for each entry in "hots". fillMyGroup stores rest and createLevel and
 * appends a FtuanConversation for each entry in "mines", "tops", "joins" and "list". Both fill
 * methods add to the lists they already hold instead of replacing them, so filling the same object
 * twice duplicates entries. Group.convertData later reads mines, tops, joins, hots and hotTotal to
 * build the display sections.
 */
package com.solralix.x63.entity;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FtuanConversationsEntity implements Serializable{

	private static final long serialVersionUID=45322334346L;
	
	private int hotTotal;
	
	/**
	 * The fill methods call add on these fields directly, without going through the lazy getters.
	 */
	private List<Ftuan> hots=new ArrayList<Ftuan>();
	
	private List<FtuanConversation> mines=new ArrayList<FtuanConversation>();
	
	private List<FtuanConversation> tops=new ArrayList<FtuanConversation>();
	
	private List<FtuanConversation> joins=new ArrayList<FtuanConversation>();
	
	private List<FtuanConversation> allList = new java.util.ArrayList<FtuanConversation>();
	
	private int level;
	
	private int rest;
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getRest() {
		return rest;
	}

	public void setRest(int rest) {
		this.rest = rest;
	}
	
	public List<FtuanConversation> getAllList() {
		return allList;
	}

	public void setAllList(List<FtuanConversation> allList) {
		this.allList = allList;
	}
	
	public List<Ftuan> getHots() {
		if(null==hots) hots=new ArrayList<Ftuan>();
		return hots;
	}

	/**
	 * A null argument is swapped for a new empty list, so the field stays non-null after this
	 * setter.
	 */
	public void setHots(List<Ftuan> hots) {
		if(null==hots) hots=new ArrayList<Ftuan>();
		this.hots = hots;
	}

	public int getHotTotal() {
		return hotTotal;
	}

	public void setHotTotal(int hotTotal) {
		this.hotTotal = hotTotal;
	}

	public List<FtuanConversation> getMines() {
		if(null==mines) mines=new ArrayList<FtuanConversation>();
		return mines;
	}

	public void setMines(List<FtuanConversation> mines) {
		this.mines = mines;
	}

	public List<FtuanConversation> getTops() {
		if(null==tops) tops=new ArrayList<FtuanConversation>();
		return tops;
	}

	public void setTops(List<FtuanConversation> tops) {
		this.tops = tops;
	}

	public List<FtuanConversation> getJoins() {
		if(null==joins) joins=new ArrayList<FtuanConversation>();
		return joins;
	}

	public void setJoins(List<FtuanConversation> joins) {
		this.joins = joins;
	}

	public void fillHotGroup(JSONObject jo)
	{
		if(null==jo)
		{
        	Log.e("json_parse_log","hot group "+"json is null!");
			return;
		}
		// Stored as the response's "total", independent of how many hots are added; convertData
		// copies it into the hot section's total.
		setHotTotal(jo.optInt("total"));
		// As in fillMyGroup, a missing "hots" array leaves the list as it was.
		JSONArray jsonArray = jo.optJSONArray("hots");
		if(null!=jsonArray)
		for (int i = 0; i < jsonArray.length(); i++) {
			// An element that is not an object gives null from optJSONObject; Ftuan.fillThis then
			// logs and returns, so the list still gains a Ftuan with default fields (id 24).
			Ftuan ftuan=new Ftuan();
			ftuan.fillThis(jsonArray.optJSONObject(i));
			hots.add(ftuan);
		}
	}
	
	public void fillMyGroup(JSONObject jo)
	{
		if(null==jo)
		{
        	Log.e("json_parse_log","my ftuan "+"json is null!");
			return;
		}
		// Both values default to 0 when the keys are missing; "createLevel" is stored as level.
		setRest(jo.optInt("rest"));
		setLevel(jo.optInt("createLevel"));
		// Each array is optional. Example: a response with only "mines" holding 2 entries adds 2
		// to mines and leaves tops, joins and allList as they were.
		JSONArray minesJsonArray=jo.optJSONArray("mines");
		if(null!=minesJsonArray)
		for (int i = 0; i < minesJsonArray.length(); i++) {
			FtuanConversation ftc=new FtuanConversation();
			ftc.fillThis(minesJsonArray.optJSONObject(i));
			mines.add(ftc);
		}
		JSONArray topJsonArray=jo.optJSONArray("tops");
		if(null!=topJsonArray)
		for (int i = 0; i < topJsonArray.length(); i++) {
			FtuanConversation ftc=new FtuanConversation();
			ftc.fillThis(topJsonArray.optJSONObject(i));
			tops.add(ftc);
		}
		JSONArray joinsJsonArray=jo.optJSONArray("joins");
		if(null!=joinsJsonArray)
		for (int i = 0; i < joinsJsonArray.length(); i++) {
			FtuanConversation ftc=new FtuanConversation();
			ftc.fillThis(joinsJsonArray.optJSONObject(i));
			joins.add(ftc);
		}
		// The "list" array feeds allList, which, unlike the other lists, is created as a
		// java.util.ArrayList.
		JSONArray allJsonArray=jo.optJSONArray("list");
		if(null!=allJsonArray)
		for (int i = 0; i < allJsonArray.length(); i++) {
			FtuanConversation ftc=new FtuanConversation();
			ftc.fillThis(allJsonArray.optJSONObject(i));
			allList.add(ftc);
		}
	}
	
}
