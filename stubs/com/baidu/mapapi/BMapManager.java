/*
 * Stand-in for the map SDK, which cannot be had here: its manager, kept on the
 * application. Location is handed on to Android's own LocationManager.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {
	final Application application;
	private final MKLocationManager locationManager;

	public BMapManager(Application application) {
		this.application = application;
		this.locationManager = new MKLocationManager(application);
	}

	public boolean init(String key, MKGeneralListener listener) {
		// Any non-null key passes, and the listener is never told anything; the map SDK checks the
		// key and reports the result to the listener.
		return key != null;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	/**
	 * Location fixes reach the listeners only while the manager is started.
	 */
	public void start() {
		locationManager.started = true;
	}

	public void stop() {
		locationManager.started = false;
	}
}
