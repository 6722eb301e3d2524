/*
 * Holds a city name with latitude and longitude as strings; callers must parse them to get
 * numbers.
 */
package com.renrorio.travel.beans;

/**
 * The located city with its coordinates, kept as strings.
 */
public class City {
	String name;
	String lat;
	String lon;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
}
