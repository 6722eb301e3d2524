/*
 * Shows the signed-in user's saved merchants, goods and information items as three tabs that share
 * one list view. getNetData posts the platform, business and user ids on a pool thread, parses the
 * reply and sends the list to the handler as OPERATE_SUCCEED. The handler splits that list by type
 * into three tab lists with splitCollect and binds the current tab's list through showAdapter.
 * Clicking a tab only rebinds lists that are already loaded, while resume and the retry button
 * fetch again. delete posts a removal on a pool thread and reports the result as message 11. The
 * chosen tab is kept in two places, selecttype and each tab view's selected flag, and every tab
 * click updates both.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.CollectListAdapter;
import com.renrorio.travel.adapter.GoodsListAdapter;
import com.renrorio.travel.adapter.InformationListAdapter;
import com.renrorio.travel.adapter.MerchantListAdapter;
import com.renrorio.travel.beans.CollectListBean;
import com.renrorio.travel.beans.GoodsListBean;
import com.renrorio.travel.beans.InformationBean;
import com.renrorio.travel.beans.MerchantListBean;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * ClassName: CollectListActivity <br/>
 * Description: 我的收藏
 */

public class CollectListActivity extends StsActivity implements
		View.OnClickListener {

	ImageView back_img_id;
	TextView collect_goods;
	TextView collect_merchant;
	TextView collect_info;

	// 页面标题
	TextView page_title;
	// 没有数据页面
	RelativeLayout show_noData, show_noNetwork;
	/**
	 * Retry control: a click fetches again when online, and when offline only closes the dialog
	 * that the click opened.
	 */
	TextView update_data;
	LinearLayout layout_menu;
	ListView listView;

	/**
	 * Shared pool from ThreadPoolManager.getInstance(); onDestroy sets it to null, and after that
	 * getNetData and delete queue nothing because both check it first.
	 */
	ThreadPoolManager manager;
	CollectListAdapter adapter;
	GoodsListAdapter goodsAdapter;
	MerchantListAdapter merchantAdapter;
	InformationListAdapter infoAdapter;

	/**
	 * 收藏数据
	 */
	List<CollectListBean> collectListBean;
	/**
	 * 商品
	 */
	List<GoodsListBean> goodsListBean = new ArrayList<GoodsListBean>();
	/**
	 * 商家
	 */
	List<MerchantListBean> merchantListBean = new ArrayList<MerchantListBean>();
	/**
	 * 资讯
	 */
	List<InformationBean> infoListBean = new ArrayList<InformationBean>();
	/**
	 * 点击的当前项
	 */
	int pos;
	/**
	 * Result code of the last delete, written on the pool thread and passed on as the obj of
	 * message 11; each delete task resets it to null first, so a request with no answer does not
	 * report the previous result.
	 */
	private String callback;
	/**
	 * 当前选择的状态
	 */
	String selecttype = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_list);
		// manager must be set before onResume, which runs after onCreate and queues the first
		// load.
		manager = ThreadPoolManager.getInstance();
		init();
	}

	/**
	 * Reloads on every resume, so returning from a detail page refreshes the lists. The progress
	 * dialog started here is closed by handler message OPERATE_SUCCEED.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			layout_menu.setVisibility(View.VISIBLE);
			startProgressDialog();
			getNetData();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			layout_menu.setVisibility(View.GONE);
		}

	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (ListView) findViewById(R.id.listView_collect);
		collect_goods = (TextView) findViewById(R.id.collect_goods);
		collect_info = (TextView) findViewById(R.id.collect_info);
		collect_merchant = (TextView) findViewById(R.id.collect_merchant);
		// Goods starts selected to match the default selecttype "2"; the item click listener reads
		// these flags, while reloaded data is shown by selecttype.
		collect_goods.setSelected(true);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
		setEvent();
	}

	private void setEvent() {
		page_title.setText(getString(R.string.my_collect));
		listView.setOnItemClickListener(listOnItemClickListener);
		back_img_id.setOnClickListener(this);
		collect_goods.setOnClickListener(this);
		collect_merchant.setOnClickListener(this);
		collect_info.setOnClickListener(this);
		update_data.setOnClickListener(this);
	}

	/**
	 * 拆分收藏数据
	 */
	private void splitCollect() {
		// Starts the three tab lists afresh, so two reloads in flight do not both add their rows.
		// Type "1" is a merchant, "2" goods and "3" information; any other type is dropped. The
		// shared fields change meaning by type: addr_price holds the address, the price or the
		// time, and tel_intro holds the intro or the content.
		merchantListBean = new ArrayList<MerchantListBean>();
		goodsListBean = new ArrayList<GoodsListBean>();
		infoListBean = new ArrayList<InformationBean>();
		for (int i = 0; i < collectListBean.size(); i++) {
			CollectListBean cBean = collectListBean.get(i);
			// Null entries are skipped.
			if (!"".equals(cBean) && cBean != null) {

				// 商家
				if ("1".equals(cBean.getType())) {
					MerchantListBean bean = new MerchantListBean();
					// Appending "" turns each value into a String, so a null field becomes the
					// text "null".
					bean.setAddress(cBean.getAddr_price() + "");
					bean.setIcon(cBean.getPath() + "");
					bean.setId(cBean.getId() + "");
					bean.setIntro(cBean.getTel_intro() + "");
					bean.setCompany(cBean.getName() + "");
					merchantListBean.add(bean);
					// 商品
				} else if ("2".equals(cBean.getType())) {
					GoodsListBean bean = new GoodsListBean();
					bean.setDiscount(cBean.getDiscount() + "");
					bean.setIcon(cBean.getPath() + "");
					bean.setPrice(cBean.getAddr_price() + "");
					bean.setOriginalPrice(cBean.getOriginalPrice() + "");
					bean.setId(cBean.getId() + "");
					bean.setIntro(cBean.getTel_intro() + "");
					bean.setName(cBean.getName() + "");
					goodsListBean.add(bean);
					// 资讯
				} else if ("3".equals(cBean.getType())) {
					InformationBean bean = new InformationBean();
					bean.setContent(cBean.getTel_intro() + "");
					bean.setId(cBean.getId() + "");
					bean.setPath(cBean.getPath() + "");
					bean.setIsnew(cBean.getIsNew() + "");
					bean.setTitle(cBean.getName() + "");
					bean.setTime(cBean.getAddr_price() + "");
					infoListBean.add(bean);
				}
			}

		}
	}

	/**
	 * 显示对应的收藏数据
	 * 
	 * @param type
	 */
	private void showAdapter(String type) {
		// Each call builds a new adapter over the current list object, because splitCollect and
		// getNetData replace the lists rather than clearing them; a type outside "1" to "3" leaves
		// the bound adapter as it is.
		if ("1".equals(type)) {
			merchantAdapter = new MerchantListAdapter(getApplicationContext(),
					merchantListBean);
			listView.setAdapter(merchantAdapter);
		} else if ("2".equals(type)) {
			goodsAdapter = new GoodsListAdapter(getApplicationContext(),
					goodsListBean);
			listView.setAdapter(goodsAdapter);
		} else if ("3".equals(type)) {
			infoAdapter = new InformationListAdapter(getApplicationContext(),
					infoListBean);
			listView.setAdapter(infoAdapter);
		}

	}

	/**
	 * Message codes: 0 closes the progress dialog after 500 ms, OPERATE_SUCCEED carries the loaded
	 * collection list, and 11 carries the delete result.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Keeps the dialog up for 500 ms on a Timer thread, then cancels the timer so that
				// its thread ends after this one run.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			case Constant.OPERATE_SUCCEED:
				// When the request fails or the response is empty, this is the empty list set in
				// getNetData, so the no-data view is shown and the list view empties.
				collectListBean = (List<CollectListBean>) msg.obj;
				if (collectListBean != null && !"".equals(collectListBean)
						&& collectListBean.size() != 0) {
					splitCollect();
					// Rows of an unknown type are dropped, so all three lists can be empty even
					// when the response had rows.
					if (goodsListBean.size() > 0 || merchantListBean.size() > 0
							|| infoListBean.size() > 0) {
						show_noData.setVisibility(View.GONE);
						// Binds the tab the user last chose; if only another tab has rows, this
						// binds an empty list with the no-data view hidden.
						showAdapter(selecttype);
					} else {
						show_noData.setVisibility(View.VISIBLE);
						listView.setAdapter(null);
						showToast("暂无此类收藏");
					}
				} else {
					show_noData.setVisibility(View.VISIBLE);
					listView.setAdapter(null);
				}
				stopProgressDialog();
				break;
			case 11:
				String deleteState = (String) msg.obj;
				// "1" means deleted; anything else, no answer included, failed.
				if ("1".equals(deleteState)) {
					if (collectListBean != null && collectListBean.size() > 0) {
						// Removes the row at pos from the full collection list and rebinds it with
						// a CollectListAdapter, which replaces whichever tab adapter was shown.
						collectListBean.remove(pos);
						adapter = new CollectListAdapter(getApplicationContext(), collectListBean, listView);
						listView.setAdapter(adapter);
					} else {
						showToast(getString(R.string.not_hint_data));
					}
					showToast(getString(R.string.delete_succeed));
				} else {
					showToast(getString(R.string.delete_fial));
				}
				stopProgressDialog();
				break;
			}
		}
	};

	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent in = null;
			// The tab flags decide which list position indexes, so they must match the adapter
			// that showAdapter bound; the goods screen also receives type "1".
			if (collect_merchant.isSelected()) {
				in = new Intent(getApplicationContext(),
						MerchantInfoActivity.class);
				in.putExtra("merchant_id", merchantListBean.get(position)
						.getId());
			} else if (collect_goods.isSelected()) {
				in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBean.get(position).getId());
				in.putExtra("type", "1");
			} else if (collect_info.isSelected()) {
				in = new Intent(getApplicationContext(),
						InformationInfoActivity.class);
				in.putExtra("information_id", infoListBean.get(position).getId());
			}
			startActivity(in);
		}
	};

	/**
	 * 删除收藏
	 */
	private void delete(final String id, final String type) {
		// The dialog opens before the connectivity check: offline it closes at once, and online
		// message 11 closes it.
		startProgressDialog();
		if (isNetworkConnected(getApplicationContext())) {
			if (manager != null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						callback = null;
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("uid", SharePerfenceUtil.getUserInfo(
								getApplicationContext()).getId());
						pram.put("type", type);
						pram.put("id", id);
						// A null or empty reply, or a JSONException from Utils.analyCheck, leaves
						// callback null, which the handler reports as a failed delete.
						String res = httpUtil.doPost(getString(R.string.ip)
								.concat(getString(R.string.delete_collect_url)),
								pram);
						if (res != null) {
							try {
								if (!"".equals(res)) {
									callback = Utils.analyCheck(res);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The handler was created on the main thread, so message 11 is handled
						// there and may touch the views.
						Message msg = Message.obtain();
						msg.obj = callback;
						msg.what = 11;
						handler.sendMessage(msg);
					}
				});
			}
		} else {
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}

	/**
	 * 获取网络数据
	 */
	private void getNetData() {
		// All four lists are replaced before each fetch, so tab switches while loading and a reload
		// that finds nothing do not show the previous results.
		collectListBean = new ArrayList<CollectListBean>();
		merchantListBean = new ArrayList<MerchantListBean>();
		goodsListBean = new ArrayList<GoodsListBean>();
		infoListBean = new ArrayList<InformationBean>();
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(
							getApplicationContext()).getId());
					// The URL is the server address string followed by the collection-list path,
					// both read from resources.
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.collect_list_url)), pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								collectListBean = Utils.analyCollectList(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					// Sends whatever collectListBean now holds: the parsed list, or the empty list
					// set before the task was queued.
					msg.obj = collectListBean;
					msg.what = Constant.OPERATE_SUCCEED;
					handler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_data:
			// The dialog opens for both branches: offline, message 0 closes it after 500 ms, and
			// online, OPERATE_SUCCEED closes it.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				layout_menu.setVisibility(View.VISIBLE);
				getNetData();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				layout_menu.setVisibility(View.GONE);
				handler.sendEmptyMessage(0);
			}
			break;
		case R.id.collect_goods:
			selecttype = "2";
			collect_goods.setSelected(true);
			collect_info.setSelected(false);
			collect_merchant.setSelected(false);
			// Rebinds data that is already loaded without fetching; the other two tab cases follow
			// the same pattern.
			if (goodsListBean.size() > 0) {
				show_noData.setVisibility(View.GONE);
				showAdapter("2");
			} else {
				show_noData.setVisibility(View.VISIBLE);
				listView.setAdapter(null);
				showToast("暂无此类收藏");
			}
			break;
		case R.id.collect_merchant:
			selecttype = "1";
			collect_merchant.setSelected(true);
			collect_info.setSelected(false);
			collect_goods.setSelected(false);
			if (merchantListBean.size() > 0) {
				show_noData.setVisibility(View.GONE);
				showAdapter("1");
			} else {
				show_noData.setVisibility(View.VISIBLE);
				listView.setAdapter(null);
				showToast("暂无此类收藏");
			}
			break;
		case R.id.collect_info:
			selecttype = "3";
			collect_info.setSelected(true);
			collect_goods.setSelected(false);
			collect_merchant.setSelected(false);
			if (infoListBean.size() > 0) {
				show_noData.setVisibility(View.GONE);
				showAdapter("3");
			} else {
				show_noData.setVisibility(View.VISIBLE);
				listView.setAdapter(null);
				showToast("暂无此类收藏");
			}
			break;
		case R.id.back_img_id:
			finish();
			break;
		default:
			break;
		}
	}
}
