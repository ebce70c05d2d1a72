/*
 * Parses a channel list into PushAd entries. On the single-argument path it also turns some
 * channel types into entries of the shared static MenuItem.menus and tells the UI to refresh. The
 * two-argument overload parses and filters the same way but never adds menu entries or sends a
 * broadcast.
 */
package com.solralix.x63.data;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.x63.SolraLixDragonApp;
import com.solralix.x63.R;
import com.solralix.x63.entity.ArrayList;
import com.solralix.x63.entity.MenuItem;
import com.solralix.x63.entity.PushAd;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindData implements Serializable {

	private static final long serialVersionUID = 357721066634891690L;

	private List<PushAd> ads;
	
	private long backpic;
	
	private int updateNum;

	public FindData() {
		ads = new ArrayList<PushAd>();
		backpic = 0;
	}
	
	public int getUpdateNum() {
		return updateNum;
	}

	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}

	public List<PushAd> getAds() {
		return ads;
	}

	public void setAds(List<PushAd> ads) {
		this.ads = ads;
	}

	public long getBackpic() {
		return backpic;
	}

	public void setBackpic(long backpic) {
		this.backpic = backpic;
	}

	public void fillThis(JSONObject json) {
		backpic = json.optLong("backpic");
		updateNum = json.optInt("updateNum");
		
		JSONArray array = json.optJSONArray("channels");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				PushAd ad = new PushAd();
				// The type is only known after fillThis, so filtering must follow it. Types 5, 8,
				// 11, 18, 20 and 30 never reach ads, and kept ads are appended to those already
				// held.
				ad.fillThis(array.optJSONObject(i));
				
				//此处筛掉一些模块
				if(ad.getType()!=5 && ad.getType()!=8 && ad.getType()!=11 && ad.getType()!=18 && ad.getType()!=20&& ad.getType()!=30){
					ads.add(ad);
				}
			}
			// This runs only when the array is non-empty. It also processes ads left over from
			// earlier calls.
			addDiscovery();
		}
	}
	
	public void fillThis(JSONObject json, boolean notfilter){
		backpic = json.optLong("backpic");
		updateNum = json.optInt("updateNum");
		
		JSONArray array = json.optJSONArray("channels");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				PushAd ad = new PushAd();
				ad.fillThis(array.optJSONObject(i));
				
				//此处筛掉一些模块
				if(ad.getType()!=5 && ad.getType()!=8 && ad.getType()!=11 && ad.getType()!=18 && ad.getType()!=20&& ad.getType()!=30){
					ads.add(ad);
				}
			}
		}
	}

	private void addDiscovery() {
		boolean hasOtherModel = false;
		boolean isBroad = false;
		for (Iterator<PushAd> iter = ads.iterator(); iter.hasNext();) {
			PushAd ad = iter.next();
			isBroad = addMenuItem(ad);// 根据PUSH类型添加菜单项

			// Types 21 and 22 have already become menu items, so they are removed through the
			// iterator, which avoids a concurrent modification error. Any other type marks that a
			// further module exists.
			if (ad.getType() == 21
					|| ad.getType() == 22) {
				iter.remove();
			} else {// 判断是否有其他的模块
				hasOtherModel = true;
			}
		}

		// Example: kept types 21 and 7 add a lockscreen item and remove the 21 ad. The 7 ad sets
		// hasOtherModel, which adds the type 9 item and sends "com.solralix.updatemenu".
		if (isBroad || hasOtherModel) {
			if (hasOtherModel) {
				MenuItem item = new MenuItem();
				item.setMenuName(SolraLixDragonApp.app
						.getString(R.string.more_score));
				item.setType(9);
				item.setIconRes(R.drawable.discover_icon);
				MenuItem.menus.add(item);
			}

			LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
					.sendBroadcast(new Intent("com.solralix.updatemenu"));
		}
	}

	/**
	 * Returns true when the ad's type is 21 or 22, after adding a menu item of type 6 or 5
	 * respectively. Only the alarm item also carries the ad's icon URL.
	 */
	private boolean addMenuItem(PushAd ad) {
		boolean isBroad = false;
		if (ad.getType() == 21) {
			MenuItem item = new MenuItem();
			item.setMenuName(SolraLixDragonApp.app
					.getString(R.string.lockscreen));
			item.setType(6);
			item.setIconRes(R.drawable.screen);
			MenuItem.menus.add(item);

			isBroad = true;
		}

		if (ad.getType() == 22) {
			MenuItem item = new MenuItem();
			item.setMenuName(SolraLixDragonApp.app.getString(R.string.alarm));
			item.setType(5);
			item.setIconUrl(ad.getIcon());
			item.setIconRes(R.drawable.alarm);
			MenuItem.menus.add(item);

			isBroad = true;
		}
		return isBroad;
	}
	
}
