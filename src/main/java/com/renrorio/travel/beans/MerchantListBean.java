/*
 * Holds one merchant row as strings; MerchantListAdapter shows company, address, intro and the
 * icon, but not id.
 */
package com.renrorio.travel.beans;

/**
 * One row of a merchant list.
 */
public class MerchantListBean {
	String id;
	String company;
	String address;
	String icon;
	String intro;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
}
