/*
 * Stand-in for the map SDK, which cannot be had here: its location manager, which
 * hands each listener on to android.location.LocationManager (GPS and network fixes).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps each listener in a platform listener; fixes reach it only while started is true. A
 * provider that refuses registration is skipped with a stack trace, and removeUpdates unregisters
 * the wrapper.
 */
public class MKLocationManager {
	boolean started;
	private final LocationManager manager;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		android.location.LocationListener platform = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (started) {
					listener.onLocationChanged(location);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, platform);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				manager.requestLocationUpdates(provider, 0, 0, platform, Looper.getMainLooper());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener platform = listeners.remove(listener);
		if (platform != null) {
			manager.removeUpdates(platform);
		}
	}
}
