/*
 * Holds one collected item as strings. addr_price, tel_intro and isNew have only getters here.
 */
package com.renrorio.travel.beans;

/**
 * One collection of the user. type "1" is a merchant, "2" goods, "3" information; addr_price and tel_intro change meaning with the type.
 */
public class CollectListBean {
	String id;
	/**
	 * Kept as a string, so it is compared as text against "1", "2" or "3".
	 */
	String type;
	String name;
	String path;
	String addr_price;
	String tel_intro;
	String discount;
	String originalPrice;
	String isNew;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getAddr_price() {
		return addr_price;
	}
	public String getTel_intro() {
		return tel_intro;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
	public String getIsNew() {
		return isNew;
	}
}
