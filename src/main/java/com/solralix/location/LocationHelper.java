package com.solralix.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The device's last known position (network first, then GPS) for the location report. A listener,
 * when given, also gets the next fix of the network provider.
 */
public class LocationHelper {
	private final LocationListener listener;
	private final LocationManager locationManager;

	public LocationHelper(LocationListener listener, Context context) {
		this.listener = listener;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The last known position, or null when no provider has one.
	 */
	public LocationInfo getNowLocation() {
		Location location = null;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			// Skips a provider the device lacks or the user has switched off.
			if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
				location = locationManager.getLastKnownLocation(provider);
				// Network comes first; GPS is asked only when the network has no last fix.
				if (location != null) {
					break;
				}
			}
		}
		// Asked even when a last position was found. The fix arrives on the main looper.
		if (listener != null && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
		}
		// Null when no provider is enabled or none has a last fix.
		if (location == null) {
			return null;
		}
		LocationInfo info = new LocationInfo();
		// Sent as the text of the double, such as "31.2304".
		info.setLatitude(String.valueOf(location.getLatitude()));
		info.setLongitude(String.valueOf(location.getLongitude()));
		return info;
	}
}
