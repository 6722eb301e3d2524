/*
 * Holds one ad's id, title, image path and type, all as strings as received.
 */
package com.renrorio.travel.beans;

/**
 * One carousel ad of the home screen; type "1" points at goods, "2" at information.
 */
public class AdvertisementBean {
	String id;
	String title;
	String path;
	/**
	 * Kept and compared as a string code, not parsed into a number.
	 */
	String type;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
