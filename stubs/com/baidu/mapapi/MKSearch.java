/*
 * Stand-in for the map SDK, which cannot be had here: its search. reverseGeocode
 * hands on to android.location.Geocoder and answers onGetAddrResult on the main thread: error 0
 * with the address's city, or -1 with no result when nothing is found.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class MKSearch {
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				try {
					List<Address> found = new Geocoder(manager.application).getFromLocation(point.latitudeE6 / 1E6,
							point.longitudeE6 / 1E6, 1);
					if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
						info = new MKAddrInfo();
						info.addressComponents = new MKGeocoderAddressComponent();
						info.addressComponents.city = found.get(0).getLocality();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final MKAddrInfo result = info;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddrResult(result, result == null ? -1 : 0);
					}
				});
			}
		}).start();
		return 0;
	}
}
