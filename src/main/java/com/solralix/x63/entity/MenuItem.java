package com.solralix.x63.entity;

import com.solralix.x63.R;
import com.solralix.x63.SolraLixDragonApp;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;

/**
 * One entry of the side menu and the "mine" page. type: 2 messages, 3 group affairs, 4 star trip,
 * 5 alarm, 6 lock screen, 7 search fans, 8 rate the app, 9 more score. menus is the app-wide list;
 * discovery channels add the 5, 6 and 9 entries to it.
 */
public class MenuItem implements Serializable {

	private static final long serialVersionUID = -2968411017101939411L;

	/**
	 * Shared by the whole process; addDefault and sortMenus change it in place.
	 */
	public static ArrayList<MenuItem> menus = new ArrayList<MenuItem>();

	private int type;

	private String menuName;

	private int iconRes;

	private long iconUrl;

	private int unreadCount;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	/**
	 * The media id of a server icon, 0 when the entry uses iconRes only.
	 */
	public long getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(long iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	private static void addDefault(int type, int nameRes, int iconRes) {
		// Types stay unique in menus: an entry already present, e.g. one added from a discovery
		// channel, is left untouched.
		for (MenuItem item : menus) {
			if (item.getType() == type) {
				return;
			}
		}
		MenuItem item = new MenuItem();
		item.setType(type);
		// Needs SolraLixDragonApp.app to be set, since the name comes from its string resources.
		item.setMenuName(SolraLixDragonApp.app.getString(nameRes));
		item.setIconRes(iconRes);
		menus.add(item);
	}

	/**
	 * Adds the entries every app has (messages, group affairs, star trip, search fans, rate the
	 * app) unless menus already holds one of that type.
	 */
	public static void setDefaultList() {
		addDefault(2, R.string.menu_message, R.drawable.message_tab_m);
		addDefault(3, R.string.group_transction, R.drawable.leftnavi_ringbutton_club);
		addDefault(4, R.string.menu_startrip, R.drawable.alarm_type1);
		addDefault(7, R.string.search, R.drawable.leftnavi_ringbutton_fans);
		addDefault(8, R.string.addgood, R.drawable.tl_news_good_icon);
	}

	/**
	 * Orders menus by type.
	 */
	public static void sortMenus() {
		Collections.sort(menus, new Comparator<MenuItem>() {
			@Override
			public int compare(MenuItem lhs, MenuItem rhs) {
				// Ascending type; the subtraction cannot overflow for these small type codes.
				// Collections.sort is stable, so entries of equal type keep their order.
				return lhs.getType() - rhs.getType();
			}
		});
	}
}
