/*
 * Keeps the merchant list in merchant.db under "merchantList"; each add replaces the stored list,
 * and each get returns it in saved order, or empty before any save.
 */
package com.renrorio.travel.db;

import android.content.Context;

import com.renrorio.travel.beans.MerchantListBean;

import java.util.List;

/**
 * The merchant tab's list last loaded online.
 */
public class MerchantSqliteHelper extends ListCacheHelper {

	public MerchantSqliteHelper(Context context) {
		super(context, "merchant.db");
	}

	public void addMerchantList(List<MerchantListBean> list) {
		put("merchantList", list);
	}

	public List<MerchantListBean> getMerchantList() {
		return get("merchantList", MerchantListBean.class);
	}
}
