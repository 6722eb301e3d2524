/*
 * Binds each Order to an order_list_item row, looking up its child views on every bind. The pay
 * button shows only for unpaid orders. Its click casts the Context to StsActivity and calls pay,
 * so an adapter built with any other Context fails with ClassCastException on that click. The
 * handler's two messages bracket that call on the main thread, in that order.
 */
package com.renrorio.travel.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.activity.StsActivity;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.beans.PayBean;

import java.util.List;

/**
 * One row per order: number, merchant, total and whether it is paid. An unpaid order's pay
 * button hands it to the payment, between handler messages 600 and 601.
 */
public class OrderAdapter extends BaseAdapter {
	Context con;
	List<Order> list;
	Handler handler;

	public OrderAdapter(Context con, List<Order> list, Handler handler) {
		this.con = con;
		this.list = list;
		this.handler = handler;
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
			convertView = LayoutInflater.from(con).inflate(R.layout.order_list_item, null);
		}
		final Order order = list.get(position);
		// Only "1" counts as paid; null or any other value shows the unpaid text and the pay
		// button.
		boolean paid = "1".equals(order.getPay());
		((TextView) convertView.findViewById(R.id.order_num)).setText(order.getOrderNum());
		((TextView) convertView.findViewById(R.id.order_name)).setText(order.getName());
		((TextView) convertView.findViewById(R.id.order_totalPrice)).setText("￥" + order.getTotalPrice());
		((TextView) convertView.findViewById(R.id.order_state)).setText(paid ? R.string.order_paid : R.string.order_unpaid);
		View pay = convertView.findViewById(R.id.order_pay);
		// Visibility is set on both branches because a recycled row may come from an order in the
		// other state.
		pay.setVisibility(paid ? View.GONE : View.VISIBLE);
		// The listener is replaced on each bind so that a recycled row pays for the order it now
		// shows.
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(600);
				String name = order.getName();
				// The payment takes the first goods' name when the order has any; for example,
				// goods [tea, cup] pay as "tea". A null or empty orderList falls back to the
				// order's own name.
				if (order.getOrderList() != null && !order.getOrderList().isEmpty()) {
					name = order.getOrderList().get(0).getGoodsName();
				}
				((StsActivity) con).pay(new PayBean(name, order.getTotalPrice(), order.getOrderNum()));
				// Sent after pay returns, so the handler receives it after whatever pay does
				// synchronously.
				handler.sendEmptyMessage(601);
			}
		});
		return convertView;
	}
}
