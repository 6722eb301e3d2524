/*
 * Holds the logged-in user's id, name, tel and image path as strings.
 */
package com.renrorio.travel.beans;

/**
 * The logged-in user; callback is the server's login answer.
 */
public class LoginInfo {
	String id;
	String name;
	String tel;
	String img;
	/**
	 * There is only a getter, so this class never sets callback itself.
	 */
	String callback;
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
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getCallback() {
		return callback;
	}
}
