/*
 * Holds one goods row as strings, with the same price, discount and icon fields as the detail
 * holder.
 */
package com.renrorio.travel.beans;

/**
 * One row of a goods list.
 */
public class GoodsListBean {
	String id;
	String name;
	/**
	 * Prices are strings, not numbers; callers parse them before doing any arithmetic.
	 */
	String price;
	String originalPrice;
	String discount;
	String icon;
	String intro;
	String type;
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
