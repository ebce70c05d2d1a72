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
		// Empty text passes the whole contact list through as the same object, not a copy.
		if (text == null || text.length() == 0) {
			curentList = contacts;
		} else {
			curentList = new ArrayList<SinaUserInfo>();
			for (int i = 0; i < contacts.size(); i++) {
				SinaUserInfo now = contacts.get(i);
				if (now.getScreenName().contains(text.toString())) {
					curentList.add(now);
				}
			}
		}
		results.values = curentList;
		results.count = curentList.size();
		return results;
	}

	/**
	 * Results are read through getCurentList() by the listener instead of here.
	 */
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		
		
	}

	public void setContacts(ArrayList<SinaUserInfo> list) {
		this.contacts = list;
	}
	
	public ArrayList<SinaUserInfo> getCurentList(){
		return curentList;
	}

}
