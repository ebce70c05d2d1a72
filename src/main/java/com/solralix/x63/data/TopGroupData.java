package com.solralix.x63.data;

import java.io.Serializable;

/**
 * A star app the user pinned on top of "my groups" (a row of AppDB's top-group table).
 */
public class TopGroupData implements Serializable {

	private static final long serialVersionUID = 6620473516935131094L;

	/**
	 * The star app's id, read from the appid column.
	 */
	private int appId;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}
}
