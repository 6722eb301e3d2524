/*
 * Holds merchant detail as strings, with the collect flag settable and the coordinates read-only.
 */
package com.renrorio.travel.beans;

/**
 * Merchant detail; coordinates are "lon,lat".
 */
public class MerchantInfoBean {
	String id;
	String company;
	String address;
	String tel;
	String icon;
	String intro;
	/**
	 * One string, longitude first: "116.4,39.9" splits at the comma into longitude 116.4 and
	 * latitude 39.9. There is no setter.
	 */
	String coordinates;
	String collect;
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
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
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
	public String getCoordinates() {
		return coordinates;
	}
	public String getCollect() {
		return collect;
	}
	public void setCollect(String collect) {
		this.collect = collect;
	}
}
