/*
 * Wraps one image path string.
 */
package com.renrorio.travel.beans;

/**
 * One image of a goods or information item.
 */
public class ImgBean {
	String path;
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
