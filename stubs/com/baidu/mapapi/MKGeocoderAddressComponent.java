/*
 * Stand-in for the map SDK, which cannot be had here: the parts of an address.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
