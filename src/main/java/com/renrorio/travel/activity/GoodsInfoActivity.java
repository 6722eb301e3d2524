/*
 * Shows the detail page for one goods item. On create it reads the goods id and type from the
 * intent, binds the views and, when online, starts two pool-thread requests: one for the goods
 * record and one for the carousel images. Each worker stores its parsed result in a field and
 * posts a message to handler, which fills the text, comments, collect star, pager and dots on the
 * main thread. The same handler receives the results of collecting, adding to the cart and showing
 * the share popup, each under its own message code, and buying requires a stored user id.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.CommentListAdapter;
import com.renrorio.travel.adapter.MypageAdapter;
import com.renrorio.travel.beans.Comment;
import com.renrorio.travel.beans.GoodsInfoBean;
import com.renrorio.travel.beans.ImgBean;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.db.ShopcarSqliteHelper;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.ImageUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;
import com.renrorio.travel.view.CusGroupListView;
import com.renrorio.travel.view.MyViewPager;
import com.renrorio.travel.view.SharePopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsInfoActivity extends StsActivity implements OnClickListener {

	ImageView				back_img_id;
	TextView				page_title;
	ImageView				goods_collect;
	ImageView				goods_share;
	ThreadPoolManager		manager;
	ViewGroup				group;
	ImageView				pointView;
	TextView				goods_info_name;
	TextView				goods_info_name2;
	TextView				goods_info_intro;
	TextView				goods_info_price;
	TextView				goods_merchant_name;
	TextView				goods_info_attribute;
	TextView				now_pay;
	TextView				goods_info_discount;
	TextView				goods_info_oldPrice;
	LinearLayout			yes_discount;
	LinearLayout			no_discount;
	/**
	 * Read from the intent in getIntentData; sent as id to the goods detail request and as type_id
	 * to the image and collect requests.
	 */
	String					goods_id;
	/**
	 * Passed unchanged as the type parameter of the goods detail request.
	 */
	String					type;
	/**
	 * One dot per carousel image, filled by setPoint; onPageSelected indexes it by page position.
	 */
	ImageView[]				pointViews;
	MyViewPager				goods_viewpager;
	ImageView				merchant_img,merchant_tel_icon;		// 浏览至商行
	/**
	 * Starts false, so the first tap on layout_show_all expands the intro; each tap flips it.
	 */
	boolean					isShowAll;							// 是否展示全部图文介绍
	ArrayList<View>			viewlist;							// 广告控件集合
	List<ImgBean>			imgBeans;							// 广告list
	LinearLayout			layout_show_all;
	/**
	 * Written by the getNetData worker thread and then reassigned from the message in handler,
	 * which then fills the views from it.
	 */
	GoodsInfoBean			goodsInfoBean;
	String					content;
	/**
	 * Result code of the last collect request, set on the pool thread and read back in handler
	 * case 12.
	 */
	String					callback;
	CusGroupListView		goods_comment_listView;
	ImageView				show_more_img;
	TextView				add_shopcar;
	TextView				goodsinfo_show_count;
	RelativeLayout			layout_allcomment,show_noNetwork;
	LinearLayout			showcomment;
	TextView				show_nocomment,update_data;
	private CommentListAdapter goodsCommentAdapter;
	private List<Comment>	comments;
	LinearLayout			goodstwo_bottom_rlay;
	/**
	 * Used by nowPay to store the order list before the submit page opens.
	 */
	ShopcarSqliteHelper		sqliteHelper;
	/**
	 * Result code of the last add-to-cart request, read back in handler case 213.
	 */
	String					shopCarcallback;
	SharePopWindow			pop; 								// 弹框对象
	String					reture;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info);
		manager = ThreadPoolManager.getInstance();
		// getIntentData must run before the requests below because their workers read goods_id and
		// type, and init must run before them so the views that handler fills already exist.
		getIntentData();
		init();
		// Both requests run at the same time on the pool and report separately, as OPERATE_SUCCEED
		// for goods data and 11 for images. Either case stops the progress dialog, so whichever
		// finishes first closes it.
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			goodstwo_bottom_rlay.setVisibility(View.VISIBLE);
			goods_share.setEnabled(true);
			goods_collect.setEnabled(true);
			// 显示进度框
			startProgressDialog();
			getNetData(); // 获取数据刷新界面
			getImgData(); // 滚动图片
		}else {
			// Offline: the no-network panel with its retry button update_data is shown, the bottom
			// buy bar is hidden, and share and collect are disabled so they cannot start requests.
			show_noNetwork.setVisibility(View.VISIBLE);
			goodstwo_bottom_rlay.setVisibility(View.GONE);
			goods_share.setEnabled(false);
			goods_collect.setEnabled(false);
		}
	}
	
	
	/**
	 * viewpage
	 */
	private	void setNoImg(){
		// Replaces the pager's content with a single full-size page showing the nopicture
		// drawable.
		viewlist = new ArrayList<View>();
		final ImageView view = new ImageView(getApplicationContext());
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setScaleType(ScaleType.FIT_XY);
		view.setLayoutParams(layout);
		view.setImageResource(R.drawable.nopicture);
		viewlist.add(view);
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
	}
	
	/**
	 * 获取intent
	 */
	private void getIntentData(){
		// Either extra may be absent, leaving the field null; it is then put into the request map
		// as is.
		goods_id = getIntent().getStringExtra("goods_id");
		type = getIntent().getStringExtra("type");
	}
	

	/**
	 * 初始化
	 */
	private void init() {

		// Only looks up views and attaches the back and retry listeners; every other click
		// listener is attached later in showText, so those buttons do nothing until goods data has
		// arrived.
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		back_img_id.setOnClickListener(backOnClickListener);
		page_title = (TextView) findViewById(R.id.page_title);
		goods_collect = (ImageView) findViewById(R.id.search_img_id);
		goods_share = (ImageView) findViewById(R.id.goods_share);
		manager = ThreadPoolManager.getInstance();
		group = (ViewGroup) findViewById(R.id.goods_viewGroup);
		merchant_img = (ImageView) findViewById(R.id.merchant_img);
		merchant_tel_icon = (ImageView) findViewById(R.id.merchant_tel_icon);
		goods_viewpager = (MyViewPager) findViewById(R.id.goods_viewpager);
		goods_info_name = (TextView) findViewById(R.id.goods_info_name);
		goods_info_name2 = (TextView) findViewById(R.id.goods_info_name2);
		goods_info_intro = (TextView) findViewById(R.id.goods_info_intro);
		goods_info_price = (TextView) findViewById(R.id.goods_info_price);
		goods_merchant_name = (TextView) findViewById(R.id.merchant_name);
		goods_info_attribute = (TextView) findViewById(R.id.goods_info_attribute);
		layout_show_all = (LinearLayout) findViewById(R.id.layout_show_all);
		goods_comment_listView = (CusGroupListView) findViewById(R.id.goods_comment_listView);
		show_more_img = (ImageView) findViewById(R.id.show_more_img);
		goodsinfo_show_count = (TextView) findViewById(R.id.goodsinfo_show_count);
		layout_allcomment = (RelativeLayout) findViewById(R.id.layout_allcomment);
		showcomment = (LinearLayout) findViewById(R.id.showcomment);
		show_nocomment = (TextView) findViewById(R.id.show_nocomment);
		add_shopcar = (TextView)findViewById(R.id.add_shopcar);
		now_pay = (TextView)findViewById(R.id.now_pay);
		goods_info_discount = (TextView)findViewById(R.id.goods_info_discount);
		goods_info_oldPrice = (TextView)findViewById(R.id.goods_info_oldPrice);
		yes_discount = (LinearLayout)findViewById(R.id.yes_discount);
		no_discount = (LinearLayout)findViewById(R.id.no_discount);
		show_noNetwork = (RelativeLayout)findViewById(R.id.show_noNetwork);
		update_data = (TextView)findViewById(R.id.update_data);
		update_data.setOnClickListener(this);
		goodstwo_bottom_rlay = (LinearLayout)findViewById(R.id.goodstwo_bottom_rlay);
		sqliteHelper = new ShopcarSqliteHelper(this);
		// setEvent sets the header, including the empty star that showText later replaces
		// according to the collect flag.
		setEvent();
	}

	/**
	 * 设置商品数据
	 */
	private void showText(){
		merchant_img.setOnClickListener(merchantOnClickListener);
		merchant_tel_icon.setOnClickListener(telOnClickListener);
		goods_collect.setOnClickListener(collectOnClickListener);
		goods_share.setOnClickListener(shareOnClickListener);
		layout_show_all.setOnClickListener(this);
		layout_allcomment.setOnClickListener(this);
		now_pay.setOnClickListener(this);
		add_shopcar.setOnClickListener(this);
		
		// Collect flag "1" means the user has collected this item and shows the filled star; any
		// other non-null value shows the empty star, and a null flag keeps the header default.
		if (goodsInfoBean!= null && goodsInfoBean.getCollect()!=null) { // 收藏状态图标
			if (goodsInfoBean.getCollect().equals("1")) {
					goods_collect.setImageResource(R.drawable.star2_shopinfo);
			}else {
					goods_collect.setImageResource(R.drawable.star1_shopinfo);
			}
		}
		
		goods_info_intro.setText(goodsInfoBean.getDetails());
		goods_info_price.setText("￥"+goodsInfoBean.getPrice());
		// The literal string "null" from the server is treated like a missing company and cleared.
		if (goodsInfoBean.getCompany()!=null && !"null".equals(goodsInfoBean.getCompany())) {
			goods_merchant_name.setText(goodsInfoBean.getCompany());
		}else {
			goods_merchant_name.setText("");
		}
		goodsinfo_show_count.setText("全部评论");		
		
		goods_info_attribute.setText(goodsInfoBean.getAttribute()); // 商品的属性
		comments = goodsInfoBean.getCommentList();
		// A discount of "10.0" or null means full price and shows the plain name row; any other
		// value, for example "8.5", shows the discount row with the name, "8.5折" and the original
		// price.
		if (!"10.0".equals(goodsInfoBean.getDiscount()) && goodsInfoBean.getDiscount()!=null) { // 有折扣
			no_discount.setVisibility(View.GONE);
			yes_discount.setVisibility(View.VISIBLE);
			goods_info_name2.setText(goodsInfoBean.getName());//商品名称
			goods_info_discount.setText(goodsInfoBean.getDiscount()+"折");
			goods_info_oldPrice.setText(goodsInfoBean.getOriginalPrice()); //商品原价
		}else {
			goods_info_name.setText(goodsInfoBean.getName());
			no_discount.setVisibility(View.VISIBLE);
			yes_discount.setVisibility(View.GONE);
		}
		
		// A null or empty comment list hides the list and shows the no-comment text instead.
		if (comments != null && comments.size()!=0) { // 全部评论
			show_nocomment.setVisibility(View.GONE);
			showcomment.setVisibility(View.VISIBLE);
			goodsCommentAdapter = new CommentListAdapter(this,comments);
			goods_comment_listView.setAdapter(goodsCommentAdapter);
		}else {
			show_nocomment.setVisibility(View.VISIBLE);
			showcomment.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 页面头
	 */
	private void setEvent() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setText(getString(R.string.goods_info_title));
		goods_share.setVisibility(View.VISIBLE);
		goods_share.setImageResource(R.drawable.share);
		goods_collect.setVisibility(View.VISIBLE);
		goods_collect.setImageResource(R.drawable.star1_shopinfo);
	}
	
	/**
     * 返回
     */
	private OnClickListener backOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 查看商家
	 */
	private OnClickListener merchantOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The merchant's e_uid is passed as the string extra merchant_id; nothing happens
			// while goods data or its e_uid is null.
			if (goodsInfoBean!=null && goodsInfoBean.getE_uid()!=null && !"".equals(goodsInfoBean)) {
				Intent intent = new Intent();
				intent.putExtra("merchant_id", ""+goodsInfoBean.getE_uid());
				intent.setClass(getApplicationContext(), MerchantInfoActivity.class);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * 点击收藏
	 */
	private OnClickListener collectOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// A null or empty stored user id counts as logged out and only opens the login prompt.
			String uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
			if (uid!=null && !"".equals(uid)) {
				if (goodsInfoBean!= null && goodsInfoBean.getCollect()!=null) {//点击收藏后取消收藏
					// Flag "1" cancels the collection through delcollect, given "2", the goods id
					// and handler; any other flag, or none, sends a new collect request.
					if (goodsInfoBean.getCollect().equals("1")) {
						delcollect("2",goodsInfoBean.getId(),handler);
					}else {
		            	try {
		            		collect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else { // 第一次收藏的时候
					try {
						collect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else {
				loginAlertDialog();
			}

		}
	};
	
	/**
	 * 点击分享
	 */
	private OnClickListener shareOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// 分享
			showShare();
		}
	};
	
	/**
	 * 拨打商家电话
	 */
	private OnClickListener telOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			if (goodsInfoBean!=null && goodsInfoBean.getTel()!=null && !"".equals(goodsInfoBean)) {
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" +goodsInfoBean.getTel()));
				startActivity(intent);
			}
		}
	};
	

	/**
	 * 收藏
	 */
	private void collect(){
			// This runs on a pool thread and reports the server result as code 12. Handler case 12
			// reads "1" as newly collected, "2" as already collected, and anything else, including
			// the null of a failed request, as failure.
			if (manager != null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						// Cleared first so that a failed or empty response posts null rather than
						// the previous result.
						callback = null;
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
						pram.put("type_id", goods_id);
						pram.put("type", "2");
						pram.put("e_uid", goodsInfoBean.getE_uid());
						String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.collect_url)), pram);
						if (res != null) {
							try {
								if (!"".equals(res)) {
									callback = Utils.analyCheck(res);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = Message.obtain();
						msg.obj = callback;
						msg.what = 12; // 收藏
						handler.sendMessage(msg);
					}
				});
			}
	}
	

	private void showShare() {
		// Builds the share popup with the goods name and Constant.DOWN_APK_PATH; when the popup
		// reports it is done, showBottom dismisses it.
		pop = new SharePopWindow(this, null,goodsInfoBean.getName(),Constant.DOWN_APK_PATH, new SharePopWindow.PopCallback() {
			@Override
			public void isDone(boolean isdone) {
				if (isdone) {
					showBottom();
				}
			}
		});
		pop.update();
		if (manager != null) {
			// The popup is not shown here: the pool task only posts 211, and handler case 211
			// shows it from a later main-thread message, anchored at the top of goods_two_parent.
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(211);
				}
			});
		}

		// The cancel button dismisses the popup at once, then a pool task waits 300 ms before
		// posting message 130.
		pop.btn_share_cancel_id.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop.btn_share_cancel_id.setVisibility(View.VISIBLE);
				showBottom();
				if (manager != null) {
					manager.addTask(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(130);
						}
					});
				}
			}
		});
	}

	protected void showBottom() {
		// A second call does nothing, because isShowing is false once the popup is dismissed.
		if (pop != null) {
			if(pop.isShowing()){
				pop.dismiss();
			}
		}
	}

	/**
	 * viewpage下面的点
	 */
	private void setPoint() {
		// One dot is created per image and the first is highlighted. This must run before the user
		// swipes, because onPageSelected indexes pointViews by page position.
		pointViews = new ImageView[imgBeans.size()];
		for (int i = 0; i < imgBeans.size(); i++) {
			pointView = new ImageView(this);
			pointView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			pointView.setPadding(10, 0, 10, 0);
			pointViews[i] = pointView;
			// Example: with 3 images the dots read yes, no, no, matching page 0, which the pager
			// shows first.
			if (i == 0) {
				pointViews[i].setImageResource(R.drawable.img_point_yes);
			} else {
				pointViews[i].setImageResource(R.drawable.img_point_no);
			}
			group.addView(pointViews[i]);
		}
	}

	/**
	 * viewpage滑动
	 */
	private void initviewpage() {
		// The pager may have been hidden by an earlier empty result in case 11, so it is made
		// visible again here.
		goods_viewpager.setVisibility(View.VISIBLE);
		viewlist = new ArrayList<View>();
		for (int i = 0; i < imgBeans.size(); i++) {
			// Each image's cache file name is the md5 of its URL under IMG_CACHE_PATH, and the
			// same path becomes the view's tag.
			final String path = Constant.IMG_CACHE_PATH+ImageUtil.md5(imgBeans.get(i).getPath());
			final ImageView view = new ImageView(getApplicationContext());
			LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			view.setScaleType(ScaleType.FIT_XY);
			view.setLayoutParams(layout);
			view.setTag(path);
			// A bitmap returned right away is shown now; otherwise the placeholder shows until the
			// callback delivers one, and the callback finds the view again through its tag.
			final Bitmap map = ImageUtil.loadImage(path, imgBeans.get(i).getPath(), new ImageUtil.ImageCallback() {
				@Override
				public void loadImage(Bitmap bitmap, String imagePath) {
					ImageView ivView = (ImageView) view.findViewWithTag(path);
					if (bitmap != null) {
						ivView.setScaleType(ScaleType.FIT_XY);
						ivView.setImageBitmap(bitmap);
					}
				}
			});
			
			if (map != null) {
				view.setImageBitmap(map);
			}else {
				view.setImageResource(R.drawable.nopicture);
			}
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		goods_viewpager.setAdapter(adapter);
		goods_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Marks the dot at position as selected and every other dot as unselected, so only
				// one dot is highlighted.
				for (int i = 0; i < pointViews.length; i++) {
					pointViews[position].setImageResource(R.drawable.img_point_yes);
					if (position != i) {
						pointViews[i].setImageResource(R.drawable.img_point_no);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	

	/**
	 * 获取商品详情相关网络数据
	 */
	private void getNetData() {
		// Nothing is requested when manager is null, which is the case after onDestroy.
		if (manager != null) {
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("id", goods_id);
					pram.put("type", type);
					// uid is added to the request only when a user id is stored.
					if (SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()!=null) {
						//用户的id去请求服务
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					}
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_info_url)), pram);
					Log.i("wowo", "res" + res);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								 goodsInfoBean = Utils.analyGoodsInfo(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// If the response is null or empty, or parsing throws, the message carries
					// whatever goodsInfoBean already holds. On a first load that is null, and case
					// OPERATE_SUCCEED then shows the no-data toast.
					Message msg = Message.obtain();
					msg.obj = goodsInfoBean;
					msg.what = Constant.OPERATE_SUCCEED;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 获取滚动图片
	 */
	private void getImgData() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("type", "2");
					pram.put("type_id", goods_id);
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.get_fiel_url)),pram);
					Log.i("wowo", "b" + res);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								imgBeans = Utils.analyImgBean(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// As with the goods request, a failed request posts the previous imgBeans; on
					// a first load that is null, and case 11 then hides the pager.
					Message msg = Message.obtain();
					msg.obj = imgBeans;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	/**
	 * 点击加入购物车
	 */
	private void addShopcar() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					// Both the result field and the cart payload are reset on the pool thread
					// before each request, so the posted result and the cartInfo body belong to
					// this tap.
					shopCarcallback = null;
					setJs();
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					// cartInfo is the JSON text of js, for example
					// [{"e_uid":"5","gid":"9","number":"1"}]; if goodsInfoBean was null, js is an
					// empty array.
					pram.put("cartInfo", js.toString());
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.submitCart_url)), pram);
					Log.i("wowo", "b"+SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()+getString(R.string.platform_id));
					if (res != null) {
						try {
							if (!"".equals(res)) {
								shopCarcallback = Utils.analyCheck(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = shopCarcallback;
					msg.what = 213; // 加入购物车
					handler.sendMessage(msg);
				}
			});
		}
		
	}
	
	
	/**
	 * 立即购买，提交订单
	 */
	private void nowPay(){
		if (goodsInfoBean!= null && !"".equals(goodsInfoBean)) {
			// Builds a one-merchant, one-item order with count "1" from the goods record,
			// publishes it through Constant.cacheOrderlist and sqliteHelper, and opens
			// SubmitOrderActivity.
			List<Order> orderlist = new ArrayList<Order>();
			List<Order> itemOrderlist = new ArrayList<Order>();
			Order order = new Order();
			Order itemOrder = new Order();
			itemOrder.setCount("1");
			itemOrder.setGoodsName(goodsInfoBean.getName());
			itemOrder.setPrice(goodsInfoBean.getPrice());
			itemOrder.setIcon(goodsInfoBean.getIcon());
			itemOrder.setNature(goodsInfoBean.getNature());
			itemOrder.setE_uid(goodsInfoBean.getE_uid());
			itemOrder.setGid(goodsInfoBean.getId());
			order.setName(goodsInfoBean.getCompany());
			order.setFreight(goodsInfoBean.getPostage());
			// The order total is the single unit price because the quantity is fixed at 1; postage
			// goes separately into freight.
			order.setTotalPrice(goodsInfoBean.getPrice());
			order.setE_uid(goodsInfoBean.getE_uid());
			order.setTel(goodsInfoBean.getTel());
			itemOrderlist.add(itemOrder);
			order.setOrderList(itemOrderlist);
			orderlist.add(order);
			Constant.cacheOrderlist = orderlist;
			Intent it = new Intent();
			// A non-empty price such as "25.5" is sent as totalPrice 25.5 together with fromCart
			// "2" and the claim nature; a null or empty price sends 0.0 and neither extra.
			if (!"".equals(goodsInfoBean.getPrice()) && goodsInfoBean.getPrice()!=null) {
				it.putExtra("totalPrice",Double.parseDouble(goodsInfoBean.getPrice()));
				it.putExtra("fromCart","2");
				it.putExtra("claim", goodsInfoBean.getNature());
			}else {
				it.putExtra("totalPrice",0.0);
			}
			sqliteHelper.addOrderList(orderlist);
			it.setClass(getApplicationContext(), SubmitOrderActivity.class);
			startActivity(it);
		}
		else {
			showToast("数据加载失败");
		}
	}
	
	/**
	 * alertDialog
	 */
	public void loginAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，现在去登录吗？");
		// The positive button opens LoginActivity with type "1"; the negative button only closes
		// the dialog.
		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(getApplicationContext(),LoginActivity.class);
				it.putExtra("type", "1");
				startActivity(it);
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	// 下面填写购物车需要的东西
	JSONArray js = new JSONArray();

	/**
	 * Each entry holds the merchant e_uid, the goods id and a fixed quantity of "1". It is the
	 * only entry of the field js, which is what addShopcar sends.
	 */
	private void setJs() {
		try {
			// A fresh array on each call keeps earlier taps from leaving extra entries in the
			// payload.
			js = new JSONArray();
			JSONObject jso = new JSONObject();
			if (goodsInfoBean!= null && !"".equals(goodsInfoBean)) {
				jso.put("e_uid", goodsInfoBean.getE_uid());
				jso.put("gid", goodsInfoBean.getId());
				jso.put("number", "1");
				
				js.put(jso);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private long exitTime = 0;
	/**
	 * handler
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The handler is created with the activity on the main thread, so every case runs
			// there and may touch views; pool tasks reach the UI only by posting messages to it.
			switch (msg.what) {
			case 0:
				// Used by the offline retry in onClick: the progress dialog started there is
				// closed after 500 ms, and the timer cancels itself after that one run.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			case 11: // 播放的图片
				imgBeans = (List<ImgBean>) msg.obj;
				if (imgBeans != null && imgBeans.size()!=0) {
					// One image hides the dot row and two or more show it; initviewpage then fills
					// the pager and setPoint adds the dots.
					if (imgBeans.size() == 1) {
						group.setVisibility(View.GONE);
					} else {
						group.setVisibility(View.VISIBLE);
					}
					initviewpage();
					setPoint();
				}else {
					goods_viewpager.setVisibility(View.GONE);
				}
				stopProgressDialog();
				break;
			case 211: // 弹出框
				// pop is the popup built by the showShare call that posted this message.
				pop.setAnimationStyle(R.style.PopupAnimation);
				pop.showAtLocation((View) findViewById(R.id.goods_two_parent),Gravity.TOP, 0, 0); // 显示
				pop.update();
				break;
			case 12:
				callback = (String) msg.obj;
				if ("1".equals(callback)) { // 收藏成功
					showToast(getString(R.string.collect_successd));
					// Both "1" and "2" set the flag to "1" and redraw the star, so the header ends
					// up filled in either case.
					if (goodsInfoBean!= null) {
						goodsInfoBean.setCollect("1");
					}
					if (goodsInfoBean!= null && goodsInfoBean.getCollect()!=null) {
						if (goodsInfoBean.getCollect().equals("1")) {
								goods_collect.setImageResource(R.drawable.star2_shopinfo);
						}else {
								goods_collect.setImageResource(R.drawable.star1_shopinfo);
						}
					}
				} else if ("2".equals(callback)) { // 已经收藏过
					showToast(getString(R.string.goods_yijing_collect));
					if (goodsInfoBean!= null ) {
						goodsInfoBean.setCollect("1");
					}					
					if (goodsInfoBean!= null && goodsInfoBean.getCollect()!=null) {
						if (goodsInfoBean.getCollect().equals("1")) {
								goods_collect.setImageResource(R.drawable.star2_shopinfo);
						}else {
								goods_collect.setImageResource(R.drawable.star1_shopinfo);
						}
					}
				}else if ("3".equals(callback)) {
					showToast(getString(R.string.collect_fial)); //收藏失败
				} else {
					showToast(getString(R.string.collect_fial)); //收藏失败
				}
				stopProgressDialog();
				break;
			case 213:
				// "1" and "3" both show the success toast. "2" and any other value, including the
				// null of a failed request, show failure.
				shopCarcallback = (String) msg.obj;
				if ("1".equals(shopCarcallback)) { // 添加成功
					showToast(getString(R.string.add_shopcar_successd));
				}else if ("2".equals(shopCarcallback)) {
					showToast(getString(R.string.add_shopcar_fial));
				}else if ("3".equals(shopCarcallback)) {
					showToast(getString(R.string.add_shopcar_successd));
				}else {
					showToast(getString(R.string.add_shopcar_fial));
				}
				stopProgressDialog();
				break;	
			case 600: // 取消收藏
				// Only "1" flips the state to "2" (not collected). Any other result, including the
				// null of a failed request, keeps the current icon and shows the failure toast.
				String delcallback = (String) msg.obj;
				if (delcallback != null) {
					if ("1".equals(delcallback)) { // 删除收藏成功
						if (goodsInfoBean!= null) {
							goodsInfoBean.setCollect("2");
						}
						if (goodsInfoBean!= null && goodsInfoBean.getCollect()!=null) {
							if (goodsInfoBean.getCollect().equals("1")) {
								goods_collect.setImageResource(R.drawable.star2_shopinfo);
							}else {
								goods_collect.setImageResource(R.drawable.star1_shopinfo);
							}
						}
						showToast(getString(R.string.delcollect_successd));
					}else if ("2".equals(delcallback)) {
						showToast(getString(R.string.delcollect_fial));
					}else {
						showToast(getString(R.string.delcollect_fial));
					}
				}else {
					showToast(getString(R.string.delcollect_fial));
				}
				break;
			case Constant.OPERATE_SUCCEED:
				// msg.obj is the object the worker stored in goodsInfoBean, so this assignment
				// keeps the same record.
				goodsInfoBean = (GoodsInfoBean) msg.obj;
				if (goodsInfoBean != null && !"".equals(goodsInfoBean)) {
					showText();
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing manager makes the request methods skip adding tasks from now on; tasks already
		// queued still run and post to handler.
		manager = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_data: // 刷新数据
			// 显示进度框
			startProgressDialog();
			// The progress dialog is started before the connectivity check, so the offline branch
			// posts 0 to have handler close it after a short delay.
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				goodstwo_bottom_rlay.setVisibility(View.VISIBLE);
				goods_share.setEnabled(true);
				goods_collect.setEnabled(true);
				getNetData(); // 获取数据刷新界面
				getImgData(); // 滚动图片
			}else {
				show_noNetwork.setVisibility(View.VISIBLE);
				goodstwo_bottom_rlay.setVisibility(View.GONE);
				goods_share.setEnabled(false);
				goods_collect.setEnabled(false);
				handler.sendEmptyMessage(0);
			}
			break;
		case R.id.layout_show_all:
			// isShowAll true means expanded, so the intro collapses to 6 lines ending in an
			// ellipsis; otherwise the ellipsis and the single-line limit are removed.
			if (isShowAll) {
				goods_info_intro.setEllipsize(TextUtils.TruncateAt.END);
				goods_info_intro.setLines(6);
				isShowAll = !isShowAll;
				show_more_img.setImageResource(R.drawable.goodsinfo_show);
			} else {
				goods_info_intro.setEllipsize(null);
				goods_info_intro.setSingleLine(false);
				isShowAll = !isShowAll;
				show_more_img.setImageResource(R.drawable.goodsinfo_hide);
			}
			break;
		case R.id.layout_allcomment: // 所有评价
			Intent intent = new Intent();
			intent.putExtra("goods_id", goods_id);
			intent.setClass(getApplicationContext(), GoodsCommentListActivity.class);
			startActivity(intent);
			break;
		case R.id.now_pay:
			if (!"".equals(goodsInfoBean)) {
				if (SharePerfenceUtil.getUserInfo(getApplicationContext()).getId() != null && !"".equals(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId())) { // 登录
					nowPay();
				}else {
					loginAlertDialog();
				}
			}
			break;
		case R.id.add_shopcar:
			// Same login check as now_pay: a null or empty stored user id opens the login prompt
			// instead of sending the cart request.
			if (SharePerfenceUtil.getUserInfo(getApplicationContext()).getId() != null && !"".equals(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId())) { // 登录
				addShopcar();
			}else {
				loginAlertDialog();
			}
			break;
		default:
			break;
		}
		
	}
}
