/*
 * Keeps the home screen's goods and ad lists in home.db under the names "goods" and "ad"; each add
 * replaces that list wholesale, and each get returns it in saved order, or empty if none was
 * saved.
 */
package com.renrorio.travel.db;

import android.content.Context;

import com.renrorio.travel.beans.AdvertisementBean;
import com.renrorio.travel.beans.GoodsListBean;

import java.util.List;

/**
 * The home screen's goods and ads last shown online.
 */
public class HomeSqliteHelper extends ListCacheHelper {

	public HomeSqliteHelper(Context context) {
		super(context, "home.db");
	}

	public void addGoods(List<GoodsListBean> list) {
		put("goods", list);
	}

	public List<GoodsListBean> getGoods() {
		return get("goods", GoodsListBean.class);
	}

	public void addAd(List<AdvertisementBean> list) {
		put("ad", list);
	}

	public List<AdvertisementBean> getAd() {
		return get("ad", AdvertisementBean.class);
	}
}
