/*
 * A plain TextView that only carries a RefreshInterface reference for callers to set and read; the
 * view itself never invokes it.
 */
package com.solralix.widget;

import android.content.Context;
import android.widget.TextView;

import com.solralix.x63.fragments.RefreshInterface;

public class ListenerTextView extends TextView{

	RefreshInterface ri;
	
	public RefreshInterface getRi() {
		return ri;
	}

	public void setRi(RefreshInterface ri) {
		this.ri = ri;
	}
	
	public ListenerTextView(Context context){
		super(context);
	}
}
