/*
 * Holds one search result: a name, a URL, an app id and a number. fillThis reads them from a JSON
 * object whose numeric fields arrive as strings and are parsed with Integer.parseInt.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class SearchStarItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	private int appId;
	private int numberValue;
	
	public SearchStarItem() {
		super();
	}
	public SearchStarItem(String name, String url, int appId, int numberValue) {
		super();
		this.name = name;
		this.url = url;
		this.appId = appId;
		this.numberValue = numberValue;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	
	public int getNumberValue() {
		return numberValue;
	}
	public void setNumberValue(int numberValue) {
		this.numberValue = numberValue;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		return "SearchStarItem [name=" + name + ", url=" + url + ", appId="
				+ appId + ", numberValue=" + numberValue + "]";
	}
	
	/**
	 * Fields are set one by one. getString throws if a key is missing, and parseInt throws on
	 * non-numeric text. The catch only prints the error, so fields set before the failure keep
	 * their new values and later ones keep their old ones.
	 */
	public void fillThis(JSONObject data) {
		try {
			setUrl(data.getString("url"));
			setName(data.getString("name"));
			setNumberValue(Integer.parseInt(data.getString("numberValue")));
			setAppId(Integer.parseInt(data.getString("appId")));
			// Overwrites the value set from "numberValue" above, so numberValue ends up holding
			// "loved". If "loved" is missing or not a number, the "numberValue" result stays.
			setNumberValue(Integer.parseInt(data.getString("loved")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
