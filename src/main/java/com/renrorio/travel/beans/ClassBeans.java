/*
 * Holds one filter entry as strings. count is kept as text, so callers parse it before doing any
 * arithmetic with it.
 */
package com.renrorio.travel.beans;

import java.util.ArrayList;

/**
 * One category or area of a filter menu, with its goods count and, for a category, the count per area.
 */
public class ClassBeans {
	String id;
	String name;
	String count;
	/**
	 * There is no setter, so this stays null unless something fills the field directly.
	 */
	ArrayList<CityArea> citylist;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public ArrayList<CityArea> getCitylist() {
		return citylist;
	}
}
