/*
 * Serializable holder for one tab's id, index, tag name, said value, action URL and tag type, with
 * plain getters and setters. The String getters store "" in place of null.
 */
package com.solralix.x63.entity;

import java.io.Serializable;

public class TabDetail implements Serializable {

	private static final long serialVersionUID = -69443494612195110L;
	private int id;
	private int index;
	private String tagName;
	private int said;
	private String actionUrl;
	/**
	 * Starts at 1 rather than 0, so a TabDetail whose setter was never called reports type 1.
	 */
	private int tagType=1;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getTagName() {
		if (tagName == null) {
			tagName = "";
		}
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public int getSaid() {
		return said;
	}
	public void setSaid(int said) {
		this.said = said;
	}
	public String getActionUrl() {
		if (actionUrl == null) {
			actionUrl = "";
		}
		return actionUrl;
	}
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	public int getTagType() {
		return tagType;
	}
	public void setTagType(int tagType) {
		this.tagType = tagType;
	}
	
}
