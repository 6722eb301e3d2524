/*
 * Keeps static state shared by every Geocoder: place() sets the list, getFromLocation returns it
 * whatever the coordinates or limit, and the resetter empties it between tests.
 */
package com.renrorio.travel.shadows;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Host set-up: the device's geocoding service. Robolectric's own Geocoder shadow answers per
 * instance, and the app's map SDK stand-in makes its own Geocoder; this one answers every
 * Geocoder with the addresses a run placed.
 */
@Implements(Geocoder.class)
public class SimulatedGeocoder {
	private static List<Address> found = new ArrayList<Address>();

	public static void place(List<Address> addresses) {
		// The list is kept as given, not copied, so later changes to it show up in answers.
		found = addresses;
	}

	@Implementation
	protected static boolean isPresent() {
		// Always reports a geocoder as present.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return found;
	}

	@Resetter
	public static void reset() {
		found = new ArrayList<Address>();
	}
}
