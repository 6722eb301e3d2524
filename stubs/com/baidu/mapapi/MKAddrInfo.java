/*
 * Stand-in for the map SDK, which cannot be had here: a reverse-geocode result.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
