/*
 * Holds one address as strings, all as received; contact and area have only getters.
 */
package com.renrorio.travel.beans;

/**
 * One delivery address of the user; def is "1" for the default address.
 */
public class Address {
	String id;
	String contact;
	String tel;
	String area;
	String address;
	/**
	 * Only "1" is read as default. When one address becomes default, MyAddressAdapter writes "0"
	 * to every other address.
	 */
	String def;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContact() {
		return contact;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getArea() {
		return area;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDef() {
		return def;
	}
	public void setDef(String def) {
		this.def = def;
	}
}
