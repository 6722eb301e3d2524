/*
 * Shows a paged list of goods fetched by POST, filtered by buy/sell type, class, area and sort
 * order. Filter choices come back as broadcasts with actions Constant.CHOICE and
 * Constant.CLASS_GOODS; each handler updates a filter field and calls getData. Request parameters
 * are collected in the shared currentMap and sent by fillData on a ThreadPoolManager thread. The
 * result goes back through mhandler on the main thread, which replaces or extends the adapter and
 * writes first pages to SQLite through GoodsSqliteHelper. When offline, the list and the class and
 * area lists are read back from that cache instead.
 */
package com.renrorio.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.GoodsListAdapter;
import com.renrorio.travel.beans.CityArea;
import com.renrorio.travel.beans.ClassBeans;
import com.renrorio.travel.beans.GoodsListBean;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.db.GoodsSqliteHelper;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.StringUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;
import com.renrorio.travel.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class BuyGoodsActivity extends StsActivity implements XListView.IXListViewListener, View.OnClickListener {
	TextView page_title;
	ImageView back_img_id;
	XListView listView;
	static GoodsListAdapter adapter;
	LinearLayout llay_version_id;
	/**
	 * Page index sent as now_page. It is reset to 0 by refresh and getData, and raised by one on
	 * each load-more; count is the page size sent as page_num.
	 */
	private int offset = 0;
	private int count = 10;
	/**
	 * buyType and otherType start as "1" and "0". classType and areaType stay null until a class
	 * or area is chosen, and while null they are left out of every request.
	 */
	String buyType = "1", classType, areaType, otherType = "0";
	private LinearLayout layout_buy, layout_class, layout_area, layout_other;
	TextView text_buy, text_class, text_area, text_other;
	/**
	 * Built as "lon,lat" from the stored location. It is only sent when it is more than the bare
	 * separator.
	 */
	String coordinates = "";
	/**
	 * getData replaces this map with a new one. Refresh, load-more and the retry button only
	 * overwrite keys in it, so keys such as cid or coordinates stay until the next getData.
	 */
	Map<String, String> currentMap = new HashMap<String, String>();
	/**
	 * Filled either by the background fetchers or from the SQLite cache when offline. An empty
	 * list blocks the class popup in onClick.
	 */
	List<ClassBeans> goodsClass = new ArrayList<ClassBeans>();
	/**
	 * Besides ids and names, each entry's count is rewritten when a class is chosen, so the area
	 * popup reflects that class.
	 */
	List<ClassBeans> areaClass = new ArrayList<ClassBeans>();
	GoodsSqliteHelper sqliteHelper;
	ThreadPoolManager manager;
	RelativeLayout show_noData, show_noNetwork;
	TextView update_data;
	boolean isBuyData, isSellData;
	/**
	 * Fixed option lists built by initClass for the buy/sell popup and the order popup.
	 */
	List<ClassBeans> buys, other;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		manager = ThreadPoolManager.getInstance();
		// initView must run first, because it creates sqliteHelper and the offline branch below
		// reads from it.
		initView();
		initClass();
		// 注册筛选条件广播
		registerBoradcastReceiver();

		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog(getParent());
			// Both fetches run on the pool alongside the list request, so the class and area
			// popups may stay empty until they finish.
			getGoodsClassList();
			getCityAreaList();
			show_noNetwork.setVisibility(View.GONE);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("type", buyType);
			currentMap.put("business_id", getString(R.string.business_id));
			// Matches offset 0; no cid or city is sent yet because nothing has been chosen.
			currentMap.put("now_page", "0");
			currentMap.put("page_num", String.valueOf(count));
			currentMap.put("order", otherType);

			try {
				coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + ","
						+ SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
				if (!",".equals(coordinates)) {
					currentMap.put("coordinates", coordinates);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Tag 1 marks a new query, so mhandler replaces the adapter and caches the page.
			fillData(1, currentMap);
		} else {
			// Offline start: the filter lists and the last cached page come from SQLite. The
			// no-network panel is only shown if no goods were cached.
			goodsClass = sqliteHelper.getGoodsClass();
			areaClass = sqliteHelper.getArea();
			if (sqliteHelper.getGoodsList().size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				adapter = new GoodsListAdapter(getApplicationContext(), sqliteHelper.getGoodsList());
				listView.setAdapter(adapter);
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}
			stopProgressDialog();
		}
	}

	private void initClass() {
		// Two entries in this order. The CHOICE receiver turns id into buyType as id + 1, so id 0
		// gives "1" and id 1 gives "2".
		buys = new ArrayList<ClassBeans>();
		ClassBeans chushou = new ClassBeans();
		ClassBeans qiugou = new ClassBeans();
		chushou.setName(getString(R.string.chushou));
		qiugou.setName(getString(R.string.qiugou));
		buys.add(chushou);
		buys.add(qiugou);
		other = new ArrayList<ClassBeans>();
		// One order option per string in R.array.orderlist. The CHOICE receiver stores the chosen
		// id directly as otherType.
		String str[] = getResources().getStringArray(R.array.orderlist);
		for (int i = 0; i < str.length; i++) {
			ClassBeans temp = new ClassBeans();
			temp.setName(str[i]);
			other.add(temp);
		}
	}

	private void initView() {
		page_title = (TextView) findViewById(R.id.page_title);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);

		listView = (XListView) this.findViewById(R.id.goods_listView);

		layout_buy = (LinearLayout) findViewById(R.id.layout_buy);
		layout_class = (LinearLayout) findViewById(R.id.layout_class);
		layout_area = (LinearLayout) findViewById(R.id.layout_area);
		layout_other = (LinearLayout) findViewById(R.id.layout_other);
		text_buy = (TextView) findViewById(R.id.text_buy);
		text_class = (TextView) findViewById(R.id.text_class);
		text_area = (TextView) findViewById(R.id.text_area);
		text_other = (TextView) findViewById(R.id.text_other);

		// Created here rather than in onCreate, so it exists before any branch of onCreate uses
		// it.
		sqliteHelper = new GoodsSqliteHelper(this);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);
		// Listeners are attached only after every view above has been looked up.
		setEvent();
	}

	private void setEvent() {
		// The back arrow is hidden; the hardware back key is handled in onKeyDown instead.
		back_img_id.setVisibility(View.GONE);
		page_title.setText(getString(R.string.goods_title));
		// 设置能否上拉加载更多
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(listOnItemClickListener);

		layout_buy.setOnClickListener(this);
		layout_class.setOnClickListener(this);
		layout_area.setOnClickListener(this);
		layout_other.setOnClickListener(this);
		update_data.setOnClickListener(this);

	}

	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			// Position 0 is skipped and each position is shifted down by one before indexing the
			// adapter, so position 1 opens the adapter's first item.
			if ((position - 1) > -1) {
				GoodsListBean goodsListBean = (GoodsListBean) adapter.getItem(position - 1);
				Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBean.getId());
				in.putExtra("type", buyType);
				startActivity(in);
			}
		}
	};
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Results from fillData arrive here on the main thread. arg1 is the request kind: 1 is
			// a new query after start or a filter change, 2 is pull-to-refresh and 3 is load-more.
			// A null or empty list takes the else branch below, so failed requests end up there
			// too.
			switch (msg.what) {
			case 100:
				int tag = msg.arg1;
				List<GoodsListBean> result = (List<GoodsListBean>) msg.obj;
				if (null != result && result.size() != 0) {
					show_noData.setVisibility(View.GONE);
					llay_version_id.setVisibility(View.VISIBLE);
					// Keeps the latest non-empty page received, whatever its tag.
					tempgoodsListBeans = result;
					// A refresh throws away the current adapter and shows only the new first page.
					if (tag == 2) {
						adapter = new GoodsListAdapter(getApplicationContext(), result);
						listView.setAdapter(adapter);
						onLoad();
					} else if (tag == 1) {
						if ((result.size() == 0) || (null == result)) {
							adapter = new GoodsListAdapter(getApplicationContext(), null);
							listView.setAdapter(adapter);
						} else {
							adapter = new GoodsListAdapter(getApplicationContext(), result);
							listView.setAdapter(adapter);
							stopProgressDialog();
							onLoad();
						}
					} else if (tag == 3 && adapter != null) {
						adapter.setMoreMerchantInfo(result);
						adapter.notifyDataSetChanged();
						onLoad();
					}
					// Only pages from a new query or a refresh (page 0) are written to SQLite, so
					// the cache holds a first page for offline use.
					if (tag != 3) {
						try {
							sqliteHelper.addGoodsList(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// An empty refresh or load-more only shows a toast and keeps the list on
					// screen. An empty new query clears the list and shows the no-data panel.
					if (tag == 2) {
						showToast(getString(R.string.goods_not_data));
						onLoad();
					} else if (tag == 3) {
						showToast(getString(R.string.goods_not_more_data));
						onLoad();
					} else {
						show_noData.setVisibility(View.VISIBLE);
						llay_version_id.setVisibility(View.GONE);
						stopProgressDialog();
						listView.setAdapter(null);
					}
				}
				break;
			}
		}
	};
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// type "2" is a class choice and type "3" is an area choice; any other type is ignored
			// here.
			if (action.equals(Constant.CLASS_GOODS)) {
				startProgressDialog();
				String name = intent.getStringExtra("name");
				if ("2".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {
						classType = intent.getStringExtra("id");
						text_class.setText("" + name);
						// Finds the position of the chosen class in goodsClass by id, so its city
						// list can be read; it stays -1 when no id matches.
						int classindex = -1;
						if (goodsClass.size() > 0) {
							for (int i = 0; i < goodsClass.size(); i++) {
								try {
									if (classType.equals(goodsClass.get(i).getId())) {
										classindex = i;
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// Every area count is first reset to "0", then the chosen class's per-city
						// counts are copied onto areas with the same id. Example: cityList
						// [{cityid "5", count "3"}] and areas with ids "4" and "5" end with counts
						// "0" and "3".
						try {
							if (goodsClass.size() > 0 && classindex != -1) {
								ArrayList<CityArea> cityList = goodsClass.get(classindex).getCitylist();
								if (cityList != null && cityList.size() > 0) {
									for (ClassBeans beans : areaClass) {
										beans.setCount("0");
									}

									for (int i = 0; i < cityList.size(); i++) {
										for (int j = 0; j < areaClass.size(); j++) {
											if (null != cityList.get(i)) {
												if (cityList.get(i).getCityid() != null) {
													if (null != areaClass.get(j) && null != areaClass.get(j).getId()
															&& cityList.get(i).getCityid()
																	.equals(areaClass.get(j).getId())) {
														if (cityList.get(i).getCount() != null) {
															areaClass.get(j).setCount(cityList.get(i).getCount());
															// Stops at the first matching area, so each city's
															// count fills at most one area.
															break;
														}
													}
												}
											}
										}
									}
								} else {
									for (ClassBeans beans : areaClass) {
										beans.setCount("0");
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Starts a new query that uses the new classType and whatever areaType was
						// chosen earlier.
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else if ("3".equals(intent.getStringExtra("type"))) {
					Log.i("wowo", "aaa" + intent.getStringExtra("id"));
					if (isNetworkConnected(getApplicationContext())) {
						// areaType is sent as the city key by getData.
						areaType = intent.getStringExtra("id");
						text_area.setText("" + name);
						Log.i("wowo", "aaa" + areaType);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}
			}
		}
	};
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Constant.CHOICE)) {
				startProgressDialog();
				String name = intent.getStringExtra("name");
				if ("1".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {
						// id 0 becomes buyType "1" and id 1 becomes "2"; see initClass.
						buyType = (intent.getIntExtra("id", 0) + 1) + "";
						text_buy.setText("" + name);
						// The lists are emptied so the class and area popups show their no-data
						// toast until the refetch below, which depends on buyType, has finished.
						// classType and areaType are kept, so the new query still filters by them.
						areaClass = new ArrayList<ClassBeans>();
						goodsClass = new ArrayList<ClassBeans>();

						getGoodsClassList();
						getCityAreaList();
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else if ("2".equals(intent.getStringExtra("type"))) {
					if (isNetworkConnected(getApplicationContext())) {
						// The chosen index goes into the order key unchanged.
						otherType = intent.getIntExtra("id", 0) + "";
						text_other.setText("" + name);
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate, so both must be unregistered here.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(mBroadcastReceiver);
		// getGoodsClassList and getCityAreaList check manager for null, so they queue no work
		// after this.
		manager = null;
	}

	private void fillData(final int tag, final Map<String, String> map) {
		// The POST runs on the pool thread, and the list is handed to mhandler so views are only
		// touched on the main thread. The request sends a copy of map taken here, so a later
		// change to the shared currentMap (a refresh while a load-more runs) does not reach it.
		final Map<String, String> pram = new HashMap<String, String>(map);
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				// Stays null if the POST throws, returns null or empty text, or fails to parse.
				// mhandler then takes its empty-result branch.
				List<GoodsListBean> goodsListBeans = null;
				try {
					HttpUtil httpUtil = new HttpUtil();
					// The goods list URL is the shared server base from R.string.ip followed by
					// the list path.
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_list_url)), pram);
					if (null != res) {
						if (!"".equals(res)) {
							try {
								goodsListBeans = Utils.analyGoodsList(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A message is sent even on failure, so the handler always runs and stops the
				// refresh or load-more indicator.
				Message message = mhandler.obtainMessage();
				message.what = 100;
				message.arg1 = tag;
				message.obj = goodsListBeans;
				mhandler.sendMessage(message);
			}
		});
	}

	@Override
	public void onRefresh() {
		if (isNetworkConnected(getApplicationContext())) {
			// A refresh always restarts at page 0. Filter keys are only overwritten when set, so
			// earlier ones remain in currentMap.
			offset = 0;
			if (!"".equals(buyType) && null != buyType)
				currentMap.put("type", buyType);
			if (!"".equals(classType) && null != classType)
				currentMap.put("cid", classType);
			if (!"".equals(areaType) && null != areaType)
				currentMap.put("city", areaType);
			try {
				coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + ","
						+ SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
				if (!",".equals(coordinates)) {
					currentMap.put("coordinates", coordinates);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!"".equals(otherType) && null != otherType)
				currentMap.put("order", otherType);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(0));
			currentMap.put("page_num", String.valueOf(count));
			// Tag 2 tells mhandler to replace the adapter and stop the pull indicator.
			fillData(2, currentMap);
		} else {
			// Offline, the pull indicator is stopped at once, because no message will reach
			// mhandler.
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	@Override
	public void onLoadMore() {
		if (isNetworkConnected(getApplicationContext())) {
			if (!"".equals(buyType) && null != buyType)
				currentMap.put("type", buyType);
			if (!"".equals(classType) && null != classType)
				currentMap.put("cid", classType);
			if (!"".equals(areaType) && null != areaType)
				currentMap.put("city", areaType);
			try {
				coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + ","
						+ SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
				if (!",".equals(coordinates)) {
					currentMap.put("coordinates", coordinates);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!"".equals(otherType) && null != otherType)
				currentMap.put("order", otherType);
			// The offset is raised before the request, so after a first page at offset 0 this asks
			// for now_page "1".
			offset += 1;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "" + offset);
			currentMap.put("page_num", "" + count);
			// Tag 3 makes mhandler append to the adapter and skip the SQLite cache.
			fillData(3, currentMap);
		} else {
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Update times are stored under key "2", and the key is read back here and written at the
		// end.
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(), "2");
		long nowTime = System.currentTimeMillis();
		// Above three minutes (180000 ms) the header shows the formatted previous update time,
		// otherwise "刚刚". Example: previous update 5 minutes ago gives the formatted time; 1
		// minute ago gives "刚刚". The current time is then stored for the next call.
		if ((nowTime - time) > (3 * 60 * 1000)) {
			listView.setRefreshTime(StringUtil.pareHMSData(time));
		} else {
			listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(), System.currentTimeMillis(), "2");
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// CHOICE carries buy/sell and order choices to mBroadcastReceiver. CLASS_GOODS carries
		// class and area choices to broadcastReceiver.
		myIntentFilter.addAction(Constant.CHOICE);

		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.CLASS_GOODS);

		// 注册广播
		registerReceiver(broadcastReceiver, intentFilter);
	}

	List<GoodsListBean> tempgoodsListBeans;

	/**
	 * Runs a new query from page 0 with a fresh map. Only keys whose filter field is set are
	 * added, so nothing left over from earlier requests is sent.
	 */
	public void getData() {
		offset = 0;
		currentMap = new HashMap<String, String>();
		currentMap.put("platform_id", getString(R.string.platform_id));
		currentMap.put("business_id", getString(R.string.business_id));
		currentMap.put("now_page", String.valueOf(0));
		if (!"".equals(buyType) && null != buyType)
			currentMap.put("type", buyType);
		if (!"".equals(classType) && null != classType)
			currentMap.put("cid", classType);
		if (!"".equals(areaType) && null != areaType)
			currentMap.put("city", areaType);
		try {
			coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + ","
					+ SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
			if (!",".equals(coordinates)) {
				currentMap.put("coordinates", coordinates);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!"".equals(otherType) && null != otherType)
			currentMap.put("order", otherType);
		currentMap.put("page_num", String.valueOf(count));

		// Tag 1 makes mhandler replace the list and show the no-data panel if nothing comes back.
		fillData(1, currentMap);
	}

	private void getGoodsClassList() {
		if (null != manager) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					// Runs on a pool thread and reads buyType when it runs, not when it was
					// queued.
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					// Only for buyType "2" are type and goodstype sent; for "1" they are left out.
					if (null != buyType && buyType.equals("2")) {
						pram.put("type", buyType);
						pram.put("goodstype", buyType);
					}

					pram.put("city", getString(R.string.user_city));

					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_classification_url)),
							pram);
					if (null != res) {
						if (!"".equals(res)) {
							try {
								// Replaces goodsClass from this pool thread. The new list is also
								// cached so the offline branches can reload it.
								goodsClass = Utils.analygetInforClassList(res, "goods_classification");
								if (null != goodsClass) {
									sqliteHelper.addGoodsClass(goodsClass);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}
			});
		}
	}

	private void getCityAreaList() {
		if (null != manager) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					// The city is sent under id here, while the class request sends it as city.
					pram.put("id", getString(R.string.user_city));
					if (null != buyType && buyType.equals("2")) {
						pram.put("goodstype", buyType);
					}
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getCityAreaList_url)), pram);
					if (null != res) {
						if (!"".equals(res)) {
							try {
								// Replaces areaClass from this pool thread and caches it, in the
								// same way as the class list.
								areaClass = Utils.analygetInforClassList(res, "getCityAreaList");
								if (null != areaClass) {
									sqliteHelper.addArea(areaClass);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts on key-down only. It calls exitSystem and consumes the event, so the activity
		// is not simply finished.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
			return true;
		}
		// Other keys, such as volume, go on to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	// 定义一个Handler
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only what 0 is handled; update_data sends it when offline with no cached goods.
			case 0:
				// 500毫秒后关闭进度对话框
				Timer timer = new Timer();
				// The task runs on the Timer's own thread after 500 ms.
				timer.schedule(new TimerTask() {
					public void run() {
						stopProgressDialog();
						// Cancelling ends that Timer's thread once the dialog has been closed.
						timer.cancel();
					}
				}, 500);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the no-network panel, following the same two paths as onCreate.
		case R.id.update_data:
			startProgressDialog(getParent());
			if (isNetworkConnected(getApplicationContext())) {
				getGoodsClassList();
				getCityAreaList();
				show_noNetwork.setVisibility(View.GONE);
				// currentMap is updated in place, so any cid, city, coordinates or order keys it
				// already holds are sent again.
				currentMap.put("platform_id", getString(R.string.platform_id));
				currentMap.put("type", buyType);
				currentMap.put("business_id", getString(R.string.business_id));
				currentMap.put("now_page", "0");
				currentMap.put("page_num", String.valueOf(count));

				fillData(1, currentMap);
			} else {
				// Same offline fallback as onCreate. With cached goods the progress dialog closes at
				// once; without, the extra message closes it 500 ms later.
				goodsClass = sqliteHelper.getGoodsClass();
				areaClass = sqliteHelper.getArea();
				if (sqliteHelper.getGoodsList().size() > 0) {
					show_noNetwork.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(getApplicationContext(), sqliteHelper.getGoodsList());
					listView.setAdapter(adapter);
					stopProgressDialog();
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(0);
				}
			}
			break;

		case R.id.layout_buy:
			// "1" matches the type mBroadcastReceiver reads as a buy/sell choice. Each filter
			// button selects its own icon and text and clears the other three.
			showChoicePop(findViewById(R.id.layout_menu), buys, "1");
			findViewById(R.id.img_buy).setSelected(true);
			text_buy.setSelected(true);
			findViewById(R.id.img_class).setSelected(false);
			text_class.setSelected(false);
			findViewById(R.id.img_area).setSelected(false);
			text_area.setSelected(false);
			findViewById(R.id.img_other).setSelected(false);
			text_other.setSelected(false);
			break;
		case R.id.layout_class:
			// The class popup opens only once goodsClass holds data; its "2" matches the class
			// branch of broadcastReceiver.
			if (null != goodsClass && goodsClass.size() > 0) {
				showClassPop(findViewById(R.id.layout_menu), goodsClass, "2");
				findViewById(R.id.img_class).setSelected(true);
				text_class.setSelected(true);
				findViewById(R.id.img_buy).setSelected(false);
				text_buy.setSelected(false);
				findViewById(R.id.img_area).setSelected(false);
				text_area.setSelected(false);
				findViewById(R.id.img_other).setSelected(false);
				text_other.setSelected(false);
			} else {
				showToast("暂无分类数据");
			}
			break;
		case R.id.layout_area:
			// The area popup opens only once areaClass holds data; its "3" matches the area branch
			// of broadcastReceiver.
			if (null != areaClass && areaClass.size() > 0) {
				showClassPop(findViewById(R.id.layout_menu), areaClass, "3");
				findViewById(R.id.img_area).setSelected(true);
				text_area.setSelected(true);
				findViewById(R.id.img_buy).setSelected(false);
				text_buy.setSelected(false);
				findViewById(R.id.img_class).setSelected(false);
				text_class.setSelected(false);
				findViewById(R.id.img_other).setSelected(false);
				text_other.setSelected(false);
			} else {
				showToast("暂无区域数据");
			}
			break;
		case R.id.layout_other:
			// The order list uses type "2", which mBroadcastReceiver stores as otherType.
			showChoicePop(findViewById(R.id.layout_menu), other, "2");
			findViewById(R.id.img_other).setSelected(true);
			text_other.setSelected(true);
			findViewById(R.id.img_buy).setSelected(false);
			text_buy.setSelected(false);
			findViewById(R.id.img_class).setSelected(false);
			text_class.setSelected(false);
			findViewById(R.id.img_area).setSelected(false);
			text_area.setSelected(false);
			break;
		default:
			break;
		}
	}
}
