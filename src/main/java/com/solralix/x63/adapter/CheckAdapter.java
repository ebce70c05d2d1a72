/*
 * Holds a raw list of OptionalObject items for a list view and gathers the checked ones into a
 * com.solralix.x63.entity.ArrayList. The list can be swapped through its setter and counts as zero
 * rows when null.
 */
package com.solralix.x63.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solralix.x63.data.OptionalObject;
import com.solralix.x63.entity.ArrayList;

import java.util.List;

public class CheckAdapter extends BaseAdapter {

	private List checkableList;
	
	
	public List getCheckableList() {
		return checkableList;
	}

	public void setCheckableList(List checkableList) {
		this.checkableList = checkableList;
	}

	public CheckAdapter(List checkableList){
		this.checkableList = checkableList;
	}
	
	@Override
	public int getCount() {
		return checkableList==null?0:checkableList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the item at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	
	/**
	 * The result is com.solralix.x63.entity.ArrayList, not java.util.ArrayList. A null list gives
	 * an empty result, and checked items keep their list order.
	 */
	public final ArrayList getCheckedList(){
		ArrayList checkedList = new ArrayList();
		
		if(checkableList!=null){
			for(int i=0;i<checkableList.size();i++){
				// Every element must be an OptionalObject, or this cast throws ClassCastException.
				OptionalObject checkObject = (OptionalObject) checkableList.get(i);
				if(checkObject.isCheck()){
					checkedList.add(checkObject);
				}
			}
		}
		return checkedList;
	}
	

}
