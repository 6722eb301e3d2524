/*
 * Holds everything a goods detail shows as strings: prices, texts, the merchant's company, e_uid,
 * tel and icon, and the user's collect flag. details, attribute and postage have getters only.
 */
package com.renrorio.travel.beans;

import java.util.List;

/**
 * Goods detail with its merchant, the user's collect flag and its comments.
 */
public class GoodsInfoBean {
	String id;
	String name;
	/**
	 * Prices stay strings, so any arithmetic needs parsing first.
	 */
	String price;
	String originalPrice;
	String discount;
	String details;
	String attribute;
	String company;
	String e_uid;
	String tel;
	String icon;
	String nature;
	String postage;
	/**
	 * A string flag, kept as text rather than a boolean.
	 */
	String collect;
	/**
	 * There is no setter, so this is null unless something fills the field directly.
	 */
	List<Comment> commentList;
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
	public String getDetails() {
		return details;
	}
	public String getAttribute() {
		return attribute;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getE_uid() {
		return e_uid;
	}
	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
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
	public String getNature() {
		return nature;
	}
	public void setNature(String nature) {
		this.nature = nature;
	}
	public String getPostage() {
		return postage;
	}
	public String getCollect() {
		return collect;
	}
	public void setCollect(String collect) {
		this.collect = collect;
	}
	public List<Comment> getCommentList() {
		return commentList;
	}
}
