/*
 * Binds each MerchantListBean to a merchant_list_item row, reusing recycled rows through a
 * ViewHolder kept in the view's tag. Company, address and intro are set as text, and the icon
 * loads through GoodsListAdapter.showImage.
 */
package com.renrorio.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.MerchantListBean;

import java.util.List;

/**
 * Merchant rows: image, company, address and intro.
 */
public class MerchantListAdapter extends BeanListAdapter<MerchantListBean> {

	public MerchantListAdapter(Context con, List<MerchantListBean> list) {
		super(con, list);
	}

	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView icon;
		TextView company, address, intro;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		// A holder is built only when a new row is inflated; a reused row already carries its
		// holder as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.merchant_list_item, null);
			h = new ViewHolder();
			h.icon = (ImageView) convertView.findViewById(R.id.merchant_item_icon);
			h.company = (TextView) convertView.findViewById(R.id.merchant_item_company);
			h.address = (TextView) convertView.findViewById(R.id.merchant_item_address);
			h.intro = (TextView) convertView.findViewById(R.id.merchant_item_intro);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		MerchantListBean bean = list.get(position);
		h.company.setText(bean.getCompany());
		h.address.setText(bean.getAddress());
		h.intro.setText(bean.getIntro());
		// Runs on every bind, so a recycled row is given the icon of the merchant it now shows.
		GoodsListAdapter.showImage(con, h.icon, bean.getIcon());
		return convertView;
	}
}
