/*
 * Declares a single no-argument refresh callback for components that can be told to reload.
 */
package com.solralix.x63.fragments;

public interface RefreshInterface {
	public void refresh();
}
