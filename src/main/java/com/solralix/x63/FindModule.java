package com.solralix.x63;

import com.solralix.x63.data.FindData;
import com.solralix.x63.entity.AppItem;

import java.util.ArrayList;

/**
 * What the discover page has loaded, kept for the other screens: the ads and menu data
 * (GetAdListTask) and the apps that give score when installed.
 */
public class FindModule {
	/**
	 * Null until something assigns it; readers must check.
	 */
	public static FindData findData;
	/**
	 * Never null, so readers can iterate it before anything is loaded.
	 */
	public static ArrayList<AppItem> scoreApps = new ArrayList<AppItem>();
}
