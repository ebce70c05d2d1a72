/*
 * Groups the image, text and checkbox views of one user row in public fields so code filling the
 * row can reach them directly.
 */
package com.solralix.x63.data;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class UserListHolder {
	
	
	public  ImageView headface;
	public ImageView vipIcon;
	public TextView nick;
	public ImageView userGender;
	public TextView level;
	public TextView underName;
	public ImageView userPosition;
	public CheckBox checked;
	

}
