/*
 * Builds goods rows from the paged list held by the base adapter, reusing inflated rows through a
 * view holder kept in each row's tag. Every call rewrites all fields and the image, so a reused
 * row shows nothing from its previous goods.
 */
package com.renrorio.travel.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.GoodsListBean;

import java.util.List;

/**
 * Goods rows: image, name, price (with the struck original price when discounted) and intro.
 */
public class GoodsListAdapter extends BeanListAdapter<GoodsListBean> {

	public GoodsListAdapter(Context con, List<GoodsListBean> list) {
		super(con, list);
	}

	class ViewHolder {
		ImageView icon;
		TextView name, price, oldPrice, intro;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.goods_list_item, null);
			h = new ViewHolder();
			h.icon = (ImageView) convertView.findViewById(R.id.goods_item_icon);
			h.name = (TextView) convertView.findViewById(R.id.goods_item_name);
			h.price = (TextView) convertView.findViewById(R.id.goods_item_price);
			h.oldPrice = (TextView) convertView.findViewById(R.id.goods_item_oldPrice);
			h.intro = (TextView) convertView.findViewById(R.id.goods_item_intro);
			// The strike-through is set once per inflated row and lasts through reuse, since the
			// paint belongs to that view.
			h.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		GoodsListBean bean = list.get(position);
		h.name.setText(bean.getName());
		h.price.setText("￥" + bean.getPrice());
		// The original price is hidden only when the discount is null or exactly the string
		// "10.0"; a value such as "10" would still show it.
		boolean discounted = bean.getDiscount() != null && !"10.0".equals(bean.getDiscount());
		h.oldPrice.setVisibility(discounted ? View.VISIBLE : View.GONE);
		// Set even when hidden, so a reused row always holds this goods' original price.
		h.oldPrice.setText("￥" + bean.getOriginalPrice());
		h.intro.setText(bean.getIntro());
		showImage(con, h.icon, bean.getIcon());
		return convertView;
	}

	/**
	 * Loads the row image, or shows the placeholder when there is none.
	 */
	static void showImage(Context con, ImageView view, String url) {
		// The placeholder goes in first. A reused row then never keeps the previous goods' image
		// while the new one loads, or when the URL is null or empty.
		view.setImageResource(R.drawable.nopicture);
		if (url != null && !"".equals(url)) {
			FinalBitmap.create(con).display(view, url);
		}
	}
}
