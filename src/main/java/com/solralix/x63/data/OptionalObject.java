package com.solralix.x63.data;

import java.io.Serializable;

/**
 * An item of a checkable list (CheckAdapter): whether it is checked.
 */
public class OptionalObject implements Serializable {

	private static final long serialVersionUID = 1370853880411624306L;

	/**
	 * False by default, so a new item starts unchecked.
	 */
	private boolean check;

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
