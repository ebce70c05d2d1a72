/*
 * A UserInfo with an extra flower count; fillThis only delegates to UserInfo, so flowerCount
 * changes only through its setter.
 */
package com.solralix.x63.entity;

import org.json.JSONObject;

public class Fuser extends UserInfo{
	
	private static final long serialVersionUID = 5603455802840491234L;
	
	private int flowerCount;
	
	public int getFlowerCount() {
		return flowerCount;
	}

	public void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;
	}

	@Override
	public void fillThis(JSONObject jo) {
		super.fillThis(jo);
	}


}
