/*
 * Holds an int icon value and a name string, with no parsing or defaults, so an unset name stays
 * null.
 */
package com.solralix.x63.entity;

public class GridViewBean {
	private int grid_icon;
	private String grid_name;
	public String getGrid_name() {
		return grid_name;
	}
	public void setGrid_name(String grid_name) {
		this.grid_name = grid_name;
	}
	public int getGrid_icon() {
		return grid_icon;
	}
	public void setGrid_icon(int grid_icon) {
		this.grid_icon = grid_icon;
	}
	
	

}
