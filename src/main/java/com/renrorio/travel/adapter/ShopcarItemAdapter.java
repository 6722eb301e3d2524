/*
 * Binds the goods of one cart group to shopcar_goods_item rows and edits the shared Order objects
 * in place. The select box flips a goods' select between "1" and "0", and + and - step its count
 * within 1 to MAX_COUNT. Each change is written to the Order first and then broadcast. tag is
 * passed along unchanged so that a count change names its group.
 */
package com.renrorio.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.constant.Constant;

import java.util.List;

/**
 * The goods of one cart group: select box, image, name, price and count with + and -. A count
 * change is told as Constant.SHOPCAR_UPDATE ("type" "1", "tag" = the group, "money" = the
 * price difference), a selection change as Constant.SHOPCAR_UPDATE_SELECT.
 */
public class ShopcarItemAdapter extends BaseAdapter {
	/**
	 * Upper limit of one goods' count; the lower limit of 1 is set in changeCount.
	 */
	private static final int MAX_COUNT = 99;
	Context con;
	List<Order> list;
	String tag;

	/**
	 * allSelect "1" selects every goods, "0" none; otherwise each keeps its selection.
	 */
	public ShopcarItemAdapter(Context con, List<Order> list, String tag, String allSelect) {
		this.con = con;
		this.list = list;
		this.tag = tag;
		// This writes into the caller's Order objects, so the forced selection outlives this
		// adapter.
		if ("1".equals(allSelect) || "0".equals(allSelect)) {
			for (Order item : list) {
				item.setSelect(allSelect);
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.shopcar_goods_item, null);
		}
		final Order item = list.get(position);
		final ImageView select = (ImageView) convertView.findViewById(R.id.goods_select);
		// Refreshed on every bind, since a recycled row may still show another goods' state.
		select.setSelected("1".equals(item.getSelect()));
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "1" becomes "0"; anything else, null included, becomes "1".
				item.setSelect("1".equals(item.getSelect()) ? "0" : "1");
				select.setSelected("1".equals(item.getSelect()));
				con.sendBroadcast(new Intent(Constant.SHOPCAR_UPDATE_SELECT));
			}
		});
		((TextView) convertView.findViewById(R.id.goods_name)).setText(item.getGoodsName());
		((TextView) convertView.findViewById(R.id.goods_price)).setText("￥" + item.getPrice());
		((TextView) convertView.findViewById(R.id.goods_count)).setText(item.getCount());
		GoodsListAdapter.showImage(con, (ImageView) convertView.findViewById(R.id.goods_image_view_id), item.getIcon());
		convertView.findViewById(R.id.goods_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(item, 1);
			}
		});
		convertView.findViewById(R.id.goods_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCount(item, -1);
			}
		});
		return convertView;
	}

	private void changeCount(Order item, int step) {
		// A null or non-integer count throws NumberFormatException out of the click.
		int count = Integer.parseInt(item.getCount()) + step;
		// Out-of-range steps are refused with a toast and nothing changes. For example, a count of
		// 1 with - gives 0 and is refused; a count of 99 with + gives 100 and is refused.
		if (count < 1 || count > MAX_COUNT) {
			Toast.makeText(con, con.getString(R.string.order_limit), Toast.LENGTH_SHORT).show();
			return;
		}
		item.setCount(String.valueOf(count));
		// Redraws the rows so the new count shows before the broadcast goes out.
		notifyDataSetChanged();
		Intent it = new Intent(Constant.SHOPCAR_UPDATE);
		it.putExtra("type", "1");
		it.putExtra("tag", tag);
		// The signed price of one step: price "12.5" with - sends "-12.5". It is a double, so the
		// string may carry binary rounding, and a price that does not parse throws.
		it.putExtra("money", String.valueOf(step * Double.parseDouble(item.getPrice())));
		con.sendBroadcast(it);
	}
}
