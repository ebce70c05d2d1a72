/*
 * Base adapter over a contact list that filters as the user types: setFilterText hooks a watcher
 * onto the EditText, each edit runs the lazily built ContactFilter, and onFilterComplete swaps in
 * the filter's result as curentList, which getCount and getItem read. Subclasses supply the row
 * views.
 */
package com.solralix.x63.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

import com.solralix.x63.entity.SinaUserInfo;

import java.util.ArrayList;

public abstract class ContactFilterBaseAdapter extends BaseAdapter implements Filterable,Filter.FilterListener{

	protected ArrayList<SinaUserInfo> contacts;
	protected ArrayList<SinaUserInfo> curentList;
	protected Context context;
	protected EditText filterText;
	protected ContactFilter filter;
	/**
	 * The anonymous watcher needs the adapter as the filter listener, and this inside it would be
	 * the watcher.
	 */
	ContactFilterBaseAdapter adapter = this;
	
	public ContactFilterBaseAdapter(Context context,final ArrayList<SinaUserInfo> contacts) {
		super();
		this.context = context;
		this.contacts = contacts;
		curentList = contacts;
	}
	
	public void setFilterText(EditText filterText){
		this.filterText = filterText;
		filterText.addTextChangedListener(watcher);
	}
	
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			adapter.getFilter().filter(s,adapter);
		}
	};
	
	/**
	 * Replacing the data resets curentList, hands the new contacts to any existing filter and
	 * reruns it with empty text, which yields the full list, then clears the EditText.
	 */
	public void setData(ArrayList<SinaUserInfo> data){
		this.contacts = data;
		curentList = contacts;
		if (filter != null) {
			filter.setContacts(contacts);
			filter.filter("");
		}
		if (filterText != null) {
			filterText.setText("");
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return curentList!=null?curentList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return curentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Filter getFilter() {
		if (filter==null) {
			filter = new ContactFilter();
			filter.setContacts(contacts);
		}
		return filter;
	}

	/**
	 * An empty result invalidates the list instead of only notifying a change.
	 */
	public void onFilterComplete(int count) {
		curentList = filter.getCurentList();
		if (curentList.size()>0) {
			notifyDataSetChanged();
		}
		else {
			notifyDataSetInvalidated();
		}
	}

}
