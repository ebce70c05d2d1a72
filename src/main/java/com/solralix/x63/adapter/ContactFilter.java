package com.solralix.x63.adapter;

import android.widget.Filter;

import com.solralix.x63.entity.SinaUserInfo;

import java.util.ArrayList;

/**
 * Filters contacts by whether the screen name contains the typed text, case-sensitive.
 */
public class ContactFilter extends Filter {

	private ArrayList<SinaUserInfo> contacts;
	private ArrayList<SinaUserInfo> curentList;

	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		String text = constraint.toString();
		// Built apart from curentList, which the UI thread reads while this runs on the filter's
		// worker thread.
		ArrayList<SinaUserInfo> list;
		// Empty text passes the whole contact list through as the same object, not a copy.
		if (text == null || text.length() == 0) {
			list = contacts;
		} else {
			list = new ArrayList<SinaUserInfo>();
			for (int i = 0; i < contacts.size(); i++) {
				SinaUserInfo now = contacts.get(i);
				if (now.getScreenName().contains(text.toString())) {
					list.add(now);
				}
			}
		}
		results.values = list;
		results.count = list.size();
		return results;
	}

	/**
	 * On the UI thread: this pass's results become the current list, which the listener then reads
	 * through getCurentList().
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		curentList = (ArrayList<SinaUserInfo>) results.values;
	}

	public void setContacts(ArrayList<SinaUserInfo> list) {
		this.contacts = list;
	}
	
	public ArrayList<SinaUserInfo> getCurentList(){
		return curentList;
	}

}
