/*
 * Stand-in for the map SDK, which cannot be had here: told of each location fix.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
