/*
 * One class serves three levels. An order or group uses orderNum, name, totalPrice and orderList;
 * a goods item uses gid, goodsName, price, count, icon and select. All values are strings, so the
 * adapters parse count and price and compare pay and select with "1". ShopcarItemAdapter edits
 * count and select in place, and SubmitOrderAdapter rewrites totalPrice, so those changes live in
 * the same objects the lists hold.
 */
package com.renrorio.travel.beans;

import java.util.List;

/**
 * An order, a cart or order group of one merchant, or one goods item of such a group: the same
 * shape serves all three, items in orderList. select is "1" for a cart goods the user selected.
 */
public class Order {
	String id;
	String orderId;
	String orderNum;
	String name;
	/**
	 * A decimal string. SubmitOrderAdapter treats null as 0 and writes the total back with two
	 * decimal places.
	 */
	String totalPrice;
	String freight;
	String e_uid;
	String tel;
	String address;
	/**
	 * Only "1" is read as paid.
	 */
	String pay;
	String state;
	String gid;
	String goodsName;
	String price;
	/**
	 * Must parse as an integer for the cart's + and -, which keep it between 1 and 99.
	 */
	String count;
	String icon;
	String nature;
	String comment;
	String infoId;
	/**
	 * The child items; OrderAdapter treats null or empty as having no goods.
	 */
	List<Order> orderList;
	/**
	 * Null counts as not selected, and the first toggle turns it into "1".
	 */
	String select;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getFreight() {
		return freight;
	}
	public void setFreight(String freight) {
		this.freight = freight;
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPay() {
		return pay;
	}
	public String getState() {
		return state;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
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
	public String getComment() {
		return comment;
	}
	public String getInfoId() {
		return infoId;
	}
	public List<Order> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
	}
	public String getSelect() {
		return select;
	}
	public void setSelect(String select) {
		this.select = select;
	}
}
