/*
 * Parses an "attachment" array into AppInfo objects. parse sorts them into four region lists by
 * their tag, while parseNoType keeps them all in one combined list. Each method fills only its own
 * lists, so a caller needing both views must call both. Both return at once on a null object and
 * append rather than replace.
 */
package com.solralix.x63.data;

import com.solralix.x63.entity.AppInfo;
import com.solralix.x63.entity.ArrayList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainAppData implements Serializable{

	private static final long serialVersionUID = -5648805339003639303L;
	
	private ArrayList<AppInfo> europeList = new ArrayList<AppInfo>();

	private ArrayList<AppInfo> mainLandList = new ArrayList<AppInfo>();

	private ArrayList<AppInfo> hkTwList = new ArrayList<AppInfo>();

	private ArrayList<AppInfo> japanList = new ArrayList<AppInfo>();
	
	private ArrayList<AppInfo> allList = new ArrayList<AppInfo>();
	
	
	public ArrayList<AppInfo> getAllList() {
		return allList;
	}

	public void setAllList(ArrayList<AppInfo> allList) {
		this.allList = allList;
	}
	
	

	public ArrayList<AppInfo> getEuropeList() {
		return europeList;
	}

	public void setEuropeList(ArrayList<AppInfo> europeList) {
		this.europeList = europeList;
	}

	public ArrayList<AppInfo> getMainLandList() {
		return mainLandList;
	}

	public void setMainLandList(ArrayList<AppInfo> mainLandList) {
		this.mainLandList = mainLandList;
	}

	public ArrayList<AppInfo> getHkTwList() {
		return hkTwList;
	}

	public void setHkTwList(ArrayList<AppInfo> hkTwList) {
		this.hkTwList = hkTwList;
	}

	public ArrayList<AppInfo> getJapanList() {
		return japanList;
	}

	public void setJapanList(ArrayList<AppInfo> japanList) {
		this.japanList = japanList;
	}

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}

		JSONArray appArray = json.optJSONArray("attachment");
		if (appArray != null && appArray.length() > 0) {
			for (int i = 0; i < appArray.length(); i++) {
				AppInfo app = new AppInfo();
				app.fillThis(appArray.optJSONObject(i));

				String tag = app.getAppTag();
				// The tag is trimmed before each comparison, so surrounding spaces still match. An
				// app whose tag equals none of the four region strings is parsed but stored in no
				// list.
				if ("欧美".equals(tag.trim())) {
					europeList.add(app);
				} else if ("港台".equals(tag.trim())) {
					hkTwList.add(app);
				} else if ("日韩".equals(tag.trim())) {
					japanList.add(app);
				} else if ("内地".equals(tag.trim())) {
					mainLandList.add(app);
				}
			}
		}

	}
	
	public void parseNoType(JSONObject json){
		if (json == null) {
			return;
		}
		
		JSONArray appArray = json.optJSONArray("attachment");
		if (appArray != null && appArray.length() > 0) {
			for (int i = 0; i < appArray.length(); i++) {
				AppInfo app = new AppInfo();
				app.fillThis(appArray.optJSONObject(i));
				// Every element is kept in array order, regardless of its tag.
				allList.add(app);
			}
		}
	}
}
