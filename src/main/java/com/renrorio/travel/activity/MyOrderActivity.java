/*
 * Shows the user's orders under two tabs, unpaid and paid. On each resume, or a tap on the retry
 * text, getOrderList posts the platform, business and user id from a pool thread and sends the
 * parsed list to the handler. The handler sorts it into the two tab lists with splitOrder and
 * shows the unpaid tab. Tab clicks rebuild the adapter from the lists already split, with no new
 * request. A row tap opens the details for that row's order id in the selected tab. The handler is
 * shared with every adapter built here.
 */
package com.renrorio.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.OrderAdapter;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**   
 * 我的订单
 */
public class MyOrderActivity extends StsActivity implements OnClickListener {
	TextView order_nopay, order_yespay;
	ImageView back_img_id;
	TextView page_title;
	ListView myorder_lv_id;
	OrderAdapter adapter;
	ThreadPoolManager manager;
	RelativeLayout show_noData, show_noNetwork;
	TextView update_data;
	/**
	 * Shown only while the network is up, in onResume and on the retry path, and hidden otherwise.
	 */
	LinearLayout layout_menu;
	/**
	 * Message OPERATE_SUCCEED carries the fetched orders. Message 0 closes the progress dialog after
	 * 500 ms from the Timer's thread, which then ends. The handler is also given to each OrderAdapter;
	 * 600 and 601 open and close the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {	
			   case 0:
		    	final Timer timer = new Timer();
		    	timer.schedule(new TimerTask(){
				@Override
				public void run() {
					stopProgressDialog();
					timer.cancel();
				}
		      }, 500);
			  break;
			// A non-empty result is split and the unpaid tab is selected. A null or empty result
			// shows the no-data panel and no rows, and leaves the tabs as they were.
			case Constant.OPERATE_SUCCEED:
				allOrderList = (ArrayList<Order>) msg.obj;
				if (allOrderList != null && allOrderList.size() > 0) {
					splitOrder();
					order_yespay.setSelected(false);
					order_nopay.setSelected(true);
					// The unpaid list can still be empty after the split, when every order is paid
					// or has another flag; then the no-data panel shows even though orders exist.
					if (orderNoList != null && orderNoList.size() > 0) {
						show_noData.setVisibility(View.GONE);
						adapter = new OrderAdapter(MyOrderActivity.this,
								orderNoList , handler);
						myorder_lv_id.setAdapter(adapter);
					} else {
						show_noData.setVisibility(View.VISIBLE);
						// An empty adapter replaces the rows of any earlier list, so nothing stale
						// stays on screen.
						myorder_lv_id.setAdapter(new OrderAdapter(
								MyOrderActivity.this, new ArrayList<Order>(),
								handler));
					}
				} else {
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(
							MyOrderActivity.this, new ArrayList<Order>(), handler));
				}
				stopProgressDialog();
				break;
			case 600:
				startProgressDialog();
				break;
			case 601:
				stopProgressDialog();
				break;
			}
		};
	};
	/**
	 * allOrderList is written on the pool thread in getOrderList and again from msg.obj on the
	 * main thread; the two tab lists are rebuilt only by getOrderList and splitOrder.
	 */
	ArrayList<Order> allOrderList = new ArrayList<Order>();
	ArrayList<Order> orderYesList = new ArrayList<Order>();
	ArrayList<Order> orderNoList = new ArrayList<Order>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myorder);
		findViewById();
		initview();
		initlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog opens before the network check; offline it is closed again right away.
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			layout_menu.setVisibility(View.VISIBLE);
			getOrderList();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			layout_menu.setVisibility(View.GONE);
			stopProgressDialog();
		}
	}

	/**
	 * 获取订单列表
	 */
	public void getOrderList() {
		// All three lists are replaced before the request, so tab switches while loading see empty
		// lists. A failed or unparsable reply still posts message OPERATE_SUCCEED with an empty list.
		allOrderList = new ArrayList<Order>();
		orderYesList = new ArrayList<Order>();
		orderNoList = new ArrayList<Order>();
		manager.addTask(new Runnable() {
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(
						getApplicationContext()).getId());
				// The request URL is the ip string resource with the order-list path appended.
				String res = httpUtil.doPost(
						getString(R.string.ip).concat(
								getString(R.string.getOrderList_url)), pram);
				if (res != null && !"".equals(res)) {
					try {
						// If parsing throws, allOrderList keeps the empty list set before the task
						// was queued.
						allOrderList = Utils.analygetOrderList(res,
								"getOrderList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = allOrderList;
				msg.what = Constant.OPERATE_SUCCEED;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 将总订单集合拆分为已付款和未付款订单集合
	 */
	private void splitOrder() {
		orderYesList = new ArrayList<Order>();
		orderNoList = new ArrayList<Order>();

		for (int i = 0; i < allOrderList.size(); i++) {
			// A pay flag of "1" goes to the paid list and "2" to the unpaid list; any other value
			// lands in neither. For example, flags "1", "2", "3" give one paid order, one unpaid
			// order, and one shown in no tab.
			if ("1".equals(allOrderList.get(i).getPay())) {// 已支付的
				orderYesList.add(allOrderList.get(i));
			} else if ("2".equals(allOrderList.get(i).getPay())) {
				orderNoList.add(allOrderList.get(i));
			}
		}
	}

	private OnItemClickListener listViewOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pontion,
				long arg3) {
          Log.i("wowo", "1");
			Intent intent = new Intent(MyOrderActivity.this,
					OrderInfoActivity.class);
			// The tab is judged by order_nopay's selected state, and the position indexes that
			// tab's list, the same list its adapter was built from. Offline, a toast is shown and
			// nothing opens.
			if (order_nopay.isSelected()) {
				if (isNetworkConnected(getApplicationContext())) {

					intent.putExtra("orderId",
							orderNoList.get(pontion).getOrderId());
					startActivity(intent);

				} else {
					showToast(getString(R.string.net_work_not_use));
				}
			} else {
				if (isNetworkConnected(getApplicationContext())) {
					intent.putExtra("orderId",
							orderYesList.get(pontion).getOrderId());
					startActivity(intent);
					Log.i("wowo", "3");
				} else {
					showToast(getString(R.string.net_work_not_use));
				}
			}

		}
	};

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		order_yespay.setOnClickListener(this);
		order_nopay.setOnClickListener(this);
		update_data.setOnClickListener(this);
		// The unpaid tab starts selected, matching the handler, which shows unpaid orders first
		// after each load.
		order_nopay.setSelected(true);
		myorder_lv_id.setOnItemClickListener(listViewOnItemClickListener);
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.my_order);
	}

	private void findViewById() {
		order_nopay = (TextView) findViewById(R.id.order_nopay);
		order_yespay = (TextView) findViewById(R.id.order_yespay);
		myorder_lv_id = (ListView) findViewById(R.id.myorder_lv_id);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	@Override
	public void onClick(View v) {
		// Clicks on a view already in the selected state are ignored, so tapping the current tab
		// does not rebuild its adapter.
		if (!v.isSelected()) {
			switch (v.getId()) {
			case R.id.update_data:
				// The dialog opens before the network check, so the offline branch closes it
				// through message 0 about 500 ms later.
				startProgressDialog();
				if (isNetworkConnected(getApplicationContext())) {
					show_noNetwork.setVisibility(View.GONE);
					layout_menu.setVisibility(View.VISIBLE);
					getOrderList();
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);
					layout_menu.setVisibility(View.GONE);
					handler.sendEmptyMessage(0);
				}
				break;
			case R.id.order_nopay:
				order_nopay.setSelected(true);
				order_yespay.setSelected(false);
				// Uses the lists from the last split; while a reload is in progress they are the
				// empty lists made in getOrderList.
				if (orderNoList != null && orderNoList.size() > 0) {
					show_noData.setVisibility(View.GONE);
					adapter = new OrderAdapter(this, orderNoList, handler);
					myorder_lv_id.setAdapter(adapter);
				} else {
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(this,
							new ArrayList<Order>(), handler));
				}
				break;
			case R.id.order_yespay:
				order_yespay.setSelected(true);
				order_nopay.setSelected(false);
				if (orderYesList != null && orderYesList.size() > 0) {
					show_noData.setVisibility(View.GONE);
					adapter = new OrderAdapter(this, orderYesList, handler);
					myorder_lv_id.setAdapter(adapter);
				} else {
					show_noData.setVisibility(View.VISIBLE);
					myorder_lv_id.setAdapter(new OrderAdapter(this,
							new ArrayList<Order>(), handler));
				}
				break;
			case R.id.back_img_id:
				finish();
				break;
			}
		}
	}

}
