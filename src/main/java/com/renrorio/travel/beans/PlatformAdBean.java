/*
 * Plain data holder for a platform advertisement: a name, an image path, a jump URL, a show-once
 * flag kept as a string and an integer hour, each with getter and setter and no checks.
 */
package com.renrorio.travel.beans;

public class PlatformAdBean {
	int hour;
	String showonce;
	String path;
	String jumpurl;
	String name;
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public String getShowonce() {
		return showonce;
	}
	public void setShowonce(String showonce) {
		this.showonce = showonce;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getJumpurl() {
		return jumpurl;
	}
	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
