/*
 * Plain holder pairing a city id with a count, both kept as strings.
 */
package com.renrorio.travel.beans;

public class CityArea {
    String cityid;
    String count;
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
    
}
