/*
 * Shows one order fetched by the orderId extra. A pool task posts the user id and the order id,
 * and the main-thread handler fills the header fields and the goods list. The request repeats on
 * every onResume, and each one opens a progress dialog that only the handler closes.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.OrderItemAdapter;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 订单详情 (extra orderId): the order's fields and goods; a paid order's goods offer a comment.
 * It reloads on every resume, so a goods commented meanwhile no longer offers one.
 */
public class OrderInfoActivity extends StsActivity {
	/**
	 * Header fields filled from the order; the list view holds its goods rows.
	 */
	TextView orderNum, name, totalPrice, state, tel, address;
	ListView listView;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_order_info);
		((TextView) findViewById(R.id.page_title)).setText(R.string.order_info_title);
		ImageView back = (ImageView) findViewById(R.id.back_img_id);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		orderNum = (TextView) findViewById(R.id.order_info_num);
		name = (TextView) findViewById(R.id.order_info_name);
		totalPrice = (TextView) findViewById(R.id.order_info_total);
		state = (TextView) findViewById(R.id.order_info_state);
		tel = (TextView) findViewById(R.id.order_info_tel);
		address = (TextView) findViewById(R.id.order_info_address);
		listView = (ListView) findViewById(R.id.order_info_lv_id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no network this only shows a toast, and the fields keep whatever the last load put
		// there.
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getOrderInfo(getIntent().getStringExtra("orderId"));
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void getOrderInfo(final String orderId) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("orderId", orderId);
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.getOrderInfo_url)), pram);
				Order order = null;
				if (res != null && !"".equals(res)) {
					try {
						order = Utils.analyOrderInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent even with a null order, so the dialog always closes.
				Message.obtain(handler, Constant.OPERATE_SUCCEED, order).sendToTarget();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other codes neither close the dialog nor change the views.
			if (msg.what != Constant.OPERATE_SUCCEED) {
				return;
			}
			stopProgressDialog();
			Order order = (Order) msg.obj;
			// Null means an empty answer or a parse failure; the views keep their previous
			// contents.
			if (order == null) {
				showToast(getString(R.string.not_hint_data));
				return;
			}
			orderNum.setText(order.getOrderNum());
			name.setText(order.getName());
			totalPrice.setText("￥" + order.getTotalPrice());
			// Pay "1" shows paid; any other value, null included, shows unpaid.
			state.setText("1".equals(order.getPay()) ? R.string.order_paid : R.string.order_unpaid);
			tel.setText(order.getTel());
			address.setText(order.getAddress());
			// Without goods the list keeps its previous adapter, if any.
			if (order.getOrderList() != null) {
				// The rows get the same pay value that decides the state text.
				listView.setAdapter(new OrderItemAdapter(OrderInfoActivity.this, order.getOrderList(), order.getPay()));
			}
		}
	};
}
