/*
 * Shows the order's merchant groups, each with a nested CusGroupListView of SubmitOrderItemAdapter
 * goods tagged with the group's index. The receiver registered in the constructor adds each
 * quantity change's money to that group's total and redraws. Call unregist exactly once before the
 * Context goes away: skipping it leaves the registration behind, and a second call makes
 * unregisterReceiver throw IllegalArgumentException.
 */
package com.renrorio.travel.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.view.CusGroupListView;

import java.math.BigDecimal;
import java.util.List;

/**
 * One row per merchant group of the order: its name, total and goods. A quantity change of a
 * goods (Constant.SUBMITORDER_UPDATE, "tag" = group index, "money" = the difference) updates
 * that group's total.
 */
public class SubmitOrderAdapter extends BaseAdapter {
	Context con;
	List<Order> list;

	public SubmitOrderAdapter(Context con, List<Order> list) {
		this.con = con;
		this.list = list;
		// Field initialisers run before the constructor body, so receiver is already set when it
		// is registered here.
		con.registerReceiver(receiver, new IntentFilter(Constant.SUBMITORDER_UPDATE));
	}

	/**
	 * Stops listening for quantity changes.
	 */
	public void unregist() {
		con.unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other type, or none, is ignored.
			if ("1".equals(intent.getStringExtra("type"))) {
				try {
					// The tag must still be a valid index into list. A bad tag or a bad money
					// value throws and is only printed, which leaves the total unchanged.
					Order group = list.get(Integer.parseInt(intent.getStringExtra("tag")));
					// A null total starts from "0".
					BigDecimal total = new BigDecimal(group.getTotalPrice() == null ? "0" : group.getTotalPrice());
					// BigDecimal keeps the sum exact and rounds half up to two places; for
					// example, "30.00" plus money "-12.5" gives "17.50".
					group.setTotalPrice(total.add(new BigDecimal(intent.getStringExtra("money")))
							.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
					notifyDataSetChanged();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	};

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
			convertView = LayoutInflater.from(con).inflate(R.layout.submitorder_group_item, null);
		}
		Order group = list.get(position);
		((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
		((TextView) convertView.findViewById(R.id.group_totalPrice)).setText("￥" + group.getTotalPrice());
		((CusGroupListView) convertView.findViewById(R.id.group_listView))
				.setAdapter(new SubmitOrderItemAdapter(con, group.getOrderList(), String.valueOf(position)));
		return convertView;
	}
}
