package com.solralix.x63.data;

import com.solralix.x63.entity.UserInfo;

/**
 * A user in a checkable friend list.
 */
public class OptionalUser extends OptionalObject {

	private static final long serialVersionUID = -3924680117744049932L;

	private UserInfo user;

	public UserInfo getUser() {
		// Never returns null: an empty UserInfo is made once and kept.
		if (user == null) {
			user = new UserInfo();
		}
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}
}
