/*
 * Writes the order list to shopcar.db under "orderList", replacing what was there; each Order's
 * nested goods list is stored through Utils.toJson's list handling.
 */
package com.renrorio.travel.db;

import android.content.Context;

import com.renrorio.travel.beans.Order;

import java.util.List;

/**
 * The order groups last handed to the order screen.
 */
public class ShopcarSqliteHelper extends ListCacheHelper {

	public ShopcarSqliteHelper(Context context) {
		super(context, "shopcar.db");
	}

	public void addOrderList(List<Order> list) {
		put("orderList", list);
	}
}
