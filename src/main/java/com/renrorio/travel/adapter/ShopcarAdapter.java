/*
 * Shows shopping-cart groups, each an Order with a name, a running total and a nested
 * CusGroupListView of its item orders backed by a ShopcarItemAdapter. The constructor registers
 * two broadcast receivers on the given context. SHOPCAR_UPDATE stores an amount and a row tag, and
 * the next getView of that row adds the amount to the group's total; SHOPCAR_DEL removes a group
 * by index. The field h is overwritten by each getView and read by setListViewHeight, so that
 * method must run right after h is bound, and unregist must be called to undo the registration.
 */
package com.renrorio.travel.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.travel.R;
import com.renrorio.travel.activity.GoodsInfoActivity;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.view.CusGroupListView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车适配器
 */
public class ShopcarAdapter extends BaseAdapter {

	Context context;
	List<Order> list;
	ViewHold h = null;
	ShopcarItemAdapter adapter;
	Double count = 0.0;
	String tempprice;
	/**
	 * Position, as a string, of the group waiting for tempprice to be added; "-1" means no update
	 * is pending.
	 */
	String tag = "-1";
	int pos = -1;
	String allSelect;
	public ShopcarAdapter(Context context, List<Order> list,String allSelect) {
		super();
		this.context = context;
		this.list = list;
		this.allSelect = allSelect;
		registerBoradcastReceiver();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	public void changeSelectedPosition(int pos){
		this.pos = pos;
		this.notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shopcar, null);
			h = new ViewHold();
			h.item_name = (TextView) convertView.findViewById(R.id.item_name);
			h.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
			h.listView = (CusGroupListView) convertView.findViewById(R.id.shopcar_listView);
			h.layout_shopcar_delete = (LinearLayout) convertView.findViewById(R.id.layout_shopcar_delete);
			h.text_showAll = (TextView) convertView.findViewById(R.id.text_showAll);
			convertView.setTag(h);
		} 
		else 
		{
			h = (ViewHold) convertView.getTag();
		}
		h.totalPrice.setTag(""+position);
		// Applies a pending update once: with total "10.50" and money "-2.25" the stored total
		// becomes "8.25", then tag goes back to "-1" so later binds of the row do not add it
		// again.
		if(tag.equals(h.totalPrice.getTag())){
			count = Double.parseDouble(list.get(position).getTotalPrice());
			count += Double.parseDouble(tempprice);
			list.get(position).setTotalPrice(""+subTwoNum(count));
			tag = "-1";
		}
		if (list.get(position).getOrderList() != null&& list.get(position).getOrderList().size() != 0) 
		{
			if(list.get(position).getName() != null)
			{
				h.item_name.setText(list.get(position).getName());
			}
			if(list.get(position).getTotalPrice() != null)
			{
				count = Double.parseDouble(list.get(position).getTotalPrice());
				h.totalPrice.setText(""+subTwoNum(count));
			}
			if(list.get(position).getOrderList() != null  && list.get(position).getOrderList().size() != 0)
			{
				ShopcarItemAdapter shown = (ShopcarItemAdapter) h.listView.getAdapter();
				// Reuses the nested adapter only when it is already bound to this very order list
				// and this position; otherwise a new one is built with the position as its tag and
				// the allSelect value.
				if(shown == null || shown.list != list.get(position).getOrderList() || !(""+position).equals(shown.tag))
				{
					adapter = new ShopcarItemAdapter(context, list.get(position).getOrderList(),String.valueOf(position),allSelect);
					h.listView.setAdapter(adapter);
				}
				setListViewHeight();
			}
		}
		
		h.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pontion,
					long arg3) {
				Intent intent = new Intent(context,GoodsInfoActivity.class);
				// The group position is captured from getView and the child index comes from the
				// click, so goods_id is the gid of that child within that group's order list.
				if (list != null && list.size() > position) 
				{
					intent.putExtra("type", "1");
					intent.putExtra("goods_id", list.get(position).getOrderList().get(pontion).getGid());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public void setListViewHeight() 
	{
		ShopcarItemAdapter adapter = (ShopcarItemAdapter) h.listView.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, h.listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = h.listView.getLayoutParams();
			params.height = totalHeight	+ (h.listView.getDividerHeight() * (adapter.getCount() - 1))+3;
			h.listView.setLayoutParams(params);
		} 
	}
	
	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.SHOPCAR_UPDATE);
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
		IntentFilter delIntentFilter = new IntentFilter();
		delIntentFilter.addAction(Constant.SHOPCAR_DEL);
		context.registerReceiver(delBroadcastReceiver, delIntentFilter);
	}
	
	/**
	 * Stops both receivers; the cart calls it when it replaces this adapter and when it is destroyed.
	 */
	public void unregist() {
		context.unregisterReceiver(mBroadcastReceiver);
		context.unregisterReceiver(delBroadcastReceiver);
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver delBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.SHOPCAR_DEL)) {
				String id = intent.getStringExtra("id");
				if (list != null && list.size() > 0) 
				{
					// The id extra is read as a position into list; removing it also changes the
					// caller's list, since the constructor keeps the same reference. A missing,
					// non-numeric or out-of-range id is ignored.
					int index = parseIndex(id);
					if (index >= 0 && index < list.size())
					{
						list.remove(index);
						notifyDataSetChanged();
					}
				} 
				else 
				{
					showToast(context.getString(R.string.not_hint_data));
				}
			}
		}
	};
	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (action.equals(Constant.SHOPCAR_UPDATE)) {
				String type = intent.getStringExtra("type");
				if ("1".equals(type)) {
					String money = intent.getStringExtra("money");
					String newTag = intent.getStringExtra("tag");
					// Both checks matter because getView parses tempprice with Double.parseDouble;
					// a null tag or a money value that is unparsable, NaN or infinite leaves any
					// pending update unchanged.
					if (newTag != null && isNumber(money)) {
						tempprice = money;
						tag = newTag;
						notifyDataSetChanged();
					}
				}
			}
		}
	};
	private static int parseIndex(String value) {
		if (value == null) {
			return -1;
		}
		try {
			// Surrounding spaces are trimmed, so " 2 " gives 2; null and non-integers give -1,
			// which the caller's range check rejects.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	private static boolean isNumber(String value) {
		if (value == null) {
			return false;
		}
		try {
			double d = Double.parseDouble(value);
			return !Double.isNaN(d) && !Double.isInfinite(d);
		} catch (NumberFormatException e) {
			return false;
		}
	}
	/**
	 * 保留两位小数
	 */
	public Double subTwoNum(Double num) {
		// Built from the double's decimal string, so 2.345 rounds half up to 2.35 instead of
		// rounding the slightly smaller binary value down.
		BigDecimal bd = new BigDecimal("" + num);
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	class ViewHold {
		TextView item_name;
		TextView totalPrice;
		CusGroupListView listView;
		LinearLayout layout_shopcar_delete;
		TextView text_showAll;
	}
	public void showToast(String content){
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
