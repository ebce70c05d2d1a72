/*
 * newInstance stores the given bundle as the fragment's arguments, and onCreateView keeps the
 * inflated friendshipmain view and its add, friend and fantuan buttons in fields. Nothing in the
 * class reads the arguments.
 */
package com.solralix.x63.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solralix.x63.R;

/**
 * Inflates the layout, looks up its buttons and returns the inflated view.
 */
public class FriendshipFeaments extends Fragment{

	Button addButton;
	Button friendButton;
	Button fantuanButton;
	
	View friendShipView;
	
	/**
	 * Going through setArguments lets the system restore the bundle when it recreates the
	 * fragment.
	 */
	public static FriendshipFeaments newInstance(Bundle bundle){
		FriendshipFeaments friendshipFeaments = new FriendshipFeaments();
		friendshipFeaments.setArguments(bundle);
		return friendshipFeaments;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		friendShipView = inflater.inflate(R.layout.friendshipmain,null);
		addButton = (Button) friendShipView.findViewById(R.id.add);
		friendButton = (Button) friendShipView.findViewById(R.id.friend);
		fantuanButton = (Button) friendShipView.findViewById(R.id.fantuan);
		return friendShipView;
	}
}
