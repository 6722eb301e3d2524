/*
 * Carries an order's goods name, total and order number unchanged from the screen to PayUtil,
 * which passes them to BillingClient.pay in that order.
 */
package com.renrorio.travel.beans;

/**
 * What a payment needs: the goods name, the total and the order number.
 */
public class PayBean {
	String name;
	String totalPrice;
	String orderNum;
	public PayBean(String name, String totalPrice, String orderNum) {
		this.name = name;
		this.totalPrice = totalPrice;
		this.orderNum = orderNum;
	}
	public String getName() {
		return name;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public String getOrderNum() {
		return orderNum;
	}
}
