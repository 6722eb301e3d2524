/*
 * Keeps three named lists in goods.db through ListCacheHelper: each add replaces the whole list
 * under its name, and each get returns it in saved order, or empty if nothing was saved.
 * Categories and areas share the ClassBeans type but stay apart by name.
 */
package com.renrorio.travel.db;

import android.content.Context;

import com.renrorio.travel.beans.ClassBeans;
import com.renrorio.travel.beans.GoodsListBean;

import java.util.List;

/**
 * The goods tab's list, categories and areas last loaded online.
 */
public class GoodsSqliteHelper extends ListCacheHelper {

	public GoodsSqliteHelper(Context context) {
		super(context, "goods.db");
	}

	public void addGoodsList(List<GoodsListBean> list) {
		put("goodsList", list);
	}

	public List<GoodsListBean> getGoodsList() {
		return get("goodsList", GoodsListBean.class);
	}

	public void addGoodsClass(List<ClassBeans> list) {
		put("goodsClass", list);
	}

	public List<ClassBeans> getGoodsClass() {
		return get("goodsClass", ClassBeans.class);
	}

	public void addArea(List<ClassBeans> list) {
		put("area", list);
	}

	public List<ClassBeans> getArea() {
		return get("area", ClassBeans.class);
	}
}
