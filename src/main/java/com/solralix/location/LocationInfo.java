/*
 * Holds a latitude and longitude as plain strings, with no parsing or range checks, and is
 * Serializable with a fixed serialVersionUID.
 */
package com.solralix.location;

import java.io.Serializable;

/**
 * A position as the strings sent to the server.
 */
public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 3890521627093845712L;

	private String latitude;

	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
