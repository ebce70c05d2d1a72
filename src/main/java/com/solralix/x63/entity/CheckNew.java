package com.solralix.x63.entity;

import java.io.Serializable;

/**
 * The app-wide "something new" holder (SolraLixDragonApp.checknew); it carries no data of its own.
 */
public class CheckNew implements Serializable {

	/**
	 * Keep this id fixed so serialized copies still deserialize.
	 */
	private static final long serialVersionUID = 5092213741418312009L;
}
