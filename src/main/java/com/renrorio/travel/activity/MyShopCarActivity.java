/*
 * Loads the cart as merchant groups, each holding its goods rows. It tracks which goods are
 * selected through shared static flags, which a broadcast from the rows keeps current. Every
 * server call goes through post on a pool thread and returns to the main-thread handler under a
 * code: 1000 for the cart list, 1001 for a delete. The flag field gates loading: onResume reloads
 * only after creation, a settle, or an outside reset. Select-all rebuilds the adapter with a
 * forced state, and settle hands the per-merchant selection to the order screen through a static
 * cache.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.ShopcarAdapter;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 我的购物车: the cart per merchant. Counts change in the rows; the selected goods can be deleted
 * or settled into an order.
 */
public class MyShopCarActivity extends StsActivity implements View.OnClickListener {
	/**
	 * False when the cart must be loaded again on resume; settling clears it, as the order screen
	 * does when destroyed.
	 */
	public static boolean flag;
	/**
	 * Whether any goods is selected, and whether all are.
	 */
	public static boolean isSelect, isAllSelect;

	ListView listView;
	ImageView selectAll;
	RelativeLayout show_noData, show_noNetwork;
	ShopcarAdapter adapter;
	/**
	 * Merchant groups; each group's order list holds the goods rows, and a row's select field is
	 * "1" when it is chosen.
	 */
	List<Order> groups = new ArrayList<Order>();
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_shopcar);
		((TextView) findViewById(R.id.page_title)).setText(R.string.shopcar_title);
		findViewById(R.id.back_img_id).setVisibility(View.VISIBLE);
		findViewById(R.id.back_img_id).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.shopcar_lv_id);
		selectAll = (ImageView) findViewById(R.id.shopcar_select_all);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		selectAll.setOnClickListener(this);
		findViewById(R.id.shopcar_delete).setOnClickListener(this);
		findViewById(R.id.shopcar_settle).setOnClickListener(this);
		findViewById(R.id.update_data).setOnClickListener(this);
		// Registered here and unregistered in onDestroy, so selection updates reach only a live
		// screen.
		registerReceiver(selectReceiver, new IntentFilter(Constant.SHOPCAR_UPDATE_SELECT));
		// Makes the first onResume load the cart.
		flag = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!flag) {
			load();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(selectReceiver);
		if (adapter != null) {
			adapter.unregist();
		}
		manager = null;
	}

	private void load() {
		if (!isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.VISIBLE);
			return;
		}
		show_noNetwork.setVisibility(View.GONE);
		startProgressDialog();
		// Code 1000 makes post parse the answer as a cart list and makes the handler rebuild the
		// rows.
		post(R.string.getCartList_url, null, 1000);
	}

	/**
	 * Posts the uid, and the cart goods ids when given, and hands the answer to the handler.
	 */
	private void post(final int url, final String ids, final int what) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				// A null ids leaves the id parameter out, as the cart-list load does.
				if (ids != null) {
					pram.put("id", ids);
				}
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(url)), pram);
				Object result = null;
				if (res != null && !"".equals(res)) {
					try {
						// Any code other than 1000 parses a check result, which the handler reads
						// under code 1001.
						result = what == 1000 ? Utils.analygetOrderList(res, "getCartList") : Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message.obtain(handler, what, result).sendToTarget();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog for every message, whichever request opened it.
			stopProgressDialog();
			switch (msg.what) {
			case 1000:
				// A null result (no answer or a parse failure) shows as an empty cart rather than
				// keeping the old rows.
				groups = msg.obj == null ? new ArrayList<Order>() : (List<Order>) msg.obj;
				// The list is now fresh, so later resumes skip loading until flag is cleared
				// again. The selection starts empty because the new adapter is built without a
				// forced state.
				flag = true;
				isSelect = false;
				isAllSelect = false;
				selectAll.setSelected(false);
				show_noData.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
				if (adapter != null) {
					adapter.unregist();
				}
				// The old adapter's unregist runs first, as in onDestroy, before a new adapter
				// takes the list.
				adapter = new ShopcarAdapter(MyShopCarActivity.this, groups, null);
				listView.setAdapter(adapter);
				break;
			case 1001:
				if ("1".equals(msg.obj)) {
					showToast(getString(R.string.delete_succeed));
					// After a successful delete the cart reloads from the server rather than
					// removing rows locally.
					load();
				} else {
					showToast(getString(R.string.delete_fial));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A goods was selected or unselected.
	 */
	private BroadcastReceiver selectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Recounts over all groups. For example, 2 of 5 goods selected gives isSelect true and
			// isAllSelect false, while 0 of 0 leaves both false.
			int selected = selected().size();
			isSelect = selected > 0;
			isAllSelect = selected > 0 && selected == itemCount();
			selectAll.setSelected(isAllSelect);
		}
	};

	private List<Order> selected() {
		List<Order> items = new ArrayList<Order>();
		for (Order group : groups) {
			for (Order item : group.getOrderList()) {
				if ("1".equals(item.getSelect())) {
					items.add(item);
				}
			}
		}
		return items;
	}

	private int itemCount() {
		int count = 0;
		for (Order group : groups) {
			count += group.getOrderList().size();
		}
		return count;
	}

	/**
	 * The selected goods per merchant, each group with the total of its selection.
	 */
	private List<Order> selectedGroups() {
		List<Order> orders = new ArrayList<Order>();
		for (Order group : groups) {
			List<Order> items = new ArrayList<Order>();
			for (Order item : group.getOrderList()) {
				if ("1".equals(item.getSelect())) {
					items.add(item);
				}
			}
			if (!items.isEmpty()) {
				// A new Order copies the merchant's name, e_uid and freight, so the cart groups
				// themselves stay unchanged.
				Order order = new Order();
				order.setName(group.getName());
				order.setE_uid(group.getE_uid());
				order.setFreight(group.getFreight());
				order.setTotalPrice(total(items));
				order.setOrderList(items);
				orders.add(order);
			}
		}
		return orders;
	}

	/**
	 * The sum of price times count of the goods, with two decimals.
	 */
	private String total(List<Order> items) {
		BigDecimal total = BigDecimal.ZERO;
		for (Order item : items) {
			// Price times count per goods, summed exactly. For example, price 2.5 with count 3
			// plus price 1.125 with count 1 gives 8.625, returned as "8.63" after half-up
			// rounding.
			total = total.add(new BigDecimal(item.getPrice()).multiply(new BigDecimal(item.getCount())));
		}
		return total.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img_id:
			finish();
			break;
		case R.id.update_data:
			load();
			break;
		case R.id.shopcar_select_all:
			// Toggles the state, but with no goods it always ends false. isSelect follows it,
			// since all selected implies some selected.
			isAllSelect = !isAllSelect && itemCount() > 0;
			isSelect = isAllSelect;
			selectAll.setSelected(isAllSelect);
			// The new rows show each group's total: count changes made meanwhile must be in it.
			for (Order group : groups) {
				group.setTotalPrice(total(group.getOrderList()));
			}
			if (adapter != null) {
				adapter.unregist();
			}
			// The third argument forces every row's state to "1" or "0", where a load passes null.
			adapter = new ShopcarAdapter(this, groups, isAllSelect ? "1" : "0");
			listView.setAdapter(adapter);
			break;
		case R.id.shopcar_delete:
			if (!isSelect) {
				showToast(getString(R.string.shopcar_select_first));
			} else {
				StringBuilder ids = new StringBuilder();
				for (Order item : selected()) {
					// Joins the selected goods ids with commas and no trailing comma, for example
					// "12,15".
					ids.append(ids.length() == 0 ? "" : ",").append(item.getId());
				}
				startProgressDialog();
				post(R.string.deleteCart_url, ids.toString(), 1001);
			}
			break;
		case R.id.shopcar_settle:
			if (!isSelect) {
				showToast(getString(R.string.shopcar_select_first));
			} else {
				// The order screen reads these groups from the static cache; each group carries
				// only its selected goods and their subtotal.
				Constant.cacheOrderlist = selectedGroups();
				BigDecimal total = BigDecimal.ZERO;
				for (Order order : Constant.cacheOrderlist) {
					total = total.add(new BigDecimal(order.getTotalPrice()));
				}
				Intent it = new Intent(getApplicationContext(), SubmitOrderActivity.class);
				it.putExtra("fromCart", "1");
				// The sum of the group subtotals, sent as a double; for example "8.63" and "4.00"
				// give 12.63.
				it.putExtra("totalPrice", total.doubleValue());
				// The order screen is destroyed only after this one resumes: load again then.
				flag = false;
				startActivity(it);
			}
			break;
		default:
			break;
		}
	}
}
