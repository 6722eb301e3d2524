/*
 * Shows one merchant's details screen. The merchant id comes from the launching intent, and two
 * tabs (intro and goods) host other activities that get the same id. When the device is online, a
 * progress dialog is shown and the details are fetched on a pooled background thread; collecting
 * and cancelling a collection also run there. Each background task posts its result to the
 * main-thread handler with a message code (OPERATE_SUCCEED for details, 12 for collect, 600 for
 * cancel, 0 for an offline reload), and the handler updates the views and closes the dialog. The
 * fields merchantInfoBean, callback and delcallback are written by the worker tasks and read by
 * the handler.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.InformationListAdapter;
import com.renrorio.travel.beans.MerchantInfoBean;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.ImageUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;
import com.renrorio.travel.view.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 
 * 商铺信息
 *
 */
@SuppressLint("HandlerLeak")
public class MerchantInfoActivity extends TabActivity implements TabHost.OnTabChangeListener{

	/**
	 * 头部返回按钮
	 **/
	ImageView back_img_id;
	
	/**
	 * 头部页面title
	 **/
	TextView page_title;
	
	/**
	 * 商铺名称
	 **/
	TextView merchant_name;
	
	/**
	 * 商铺地址
	 **/
	TextView merchant_address;
	
	/**
	 * 商铺电话
	 **/
	TextView merchant_tel;
	
	/**
	 * 收藏按钮
	 **/
	ImageView merchant_collect;
	
	/**
	 * 商铺图片
	 **/
	ImageView img;
	
	/**
	 * 地址
	 **/
	ImageView merchant_location;
	
	/**
	 * 电话
	 **/
	ImageView merchant_tel_icon;
	
	/**
	 * 请求商铺id
	 **/
	String merchantId;
	
	/**
	 * 请求service返回的结果
	 **/
	String callback;
	
	/**
	 * 请求service返回的结果
	 **/
	String delcallback;
	
	/**
	 * 商铺实体类
	 **/
	MerchantInfoBean merchantInfoBean;
	
	/**
	 * 还没有网络时，布局
	 **/
	RelativeLayout show_noNetwork;
	RelativeLayout linear_merchant;

	/**
	 * 更新数据
	 **/
	TextView update_data;
	
	
	/**
	 *  加载dialog
	*/
	public CustomProgressDialog dialog = null;
	
	InformationListAdapter adapter;
	
	/**
	 * 线程池
	 */
	ThreadPoolManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before init, because init looks up every control by id in
		// this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_info);
		
		// The pool is taken before any fetch, since getNetData and the collect tasks queue nothing
		// while manager is null.
		manager = ThreadPoolManager.getInstance();
		// The id must be read before init, because initTab copies merchantId into both tab
		// intents; if it were read later, the tabs would get null.
		getIntentData();
		init();
		
		//有网络的情况下
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			
			// Enabling the icons here does not make them act yet; their click listeners are
			// attached only in showText, after a successful load.
			merchant_location.setEnabled(true);
			merchant_tel_icon.setEnabled(true);
			merchant_collect.setEnabled(true);
			
			//取数据进度条开始显示
			startProgressDialog();
			
			 //取网络数据
			getNetData();
		} 
		//没有网络的情况下
		else {
			// Offline, the icons stay disabled and the no-network layout shows update_data, whose
			// listener repeats this check and the fetch.
			show_noNetwork.setVisibility(View.VISIBLE);
			
			merchant_location.setEnabled(false);
			merchant_tel_icon.setEnabled(false);
			merchant_collect.setEnabled(false);
		}
	}

	/**
	 * 接受数据
	 **/
	private void getIntentData() {
		// This is null when the extra is absent, and that null is then sent as the request id and
		// passed on to both tabs.
		merchantId = getIntent().getStringExtra("merchant_id");
	}
	
	/**
	 * 初始化页面控件
	 **/
	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		merchant_name = (TextView) findViewById(R.id.merchant_name);
		merchant_address = (TextView) findViewById(R.id.merchant_address);
		merchant_tel = (TextView) findViewById(R.id.merchant_tel);
		merchant_collect = (ImageView) findViewById(R.id.search_img_id);
		img = (ImageView) findViewById(R.id.img_merchant_info);
		merchant_location = (ImageView) findViewById(R.id.merchant_location);
		merchant_tel_icon = (ImageView) findViewById(R.id.merchant_tel_icon);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data); 
		
		// setEvent also builds the tabs, so the tab host is ready before onCreate decides whether
		// to fetch.
		setEvent();
		
		
	}

	/**
	 * 把数据展现到控件上
	 **/
	private void showText() {
		// These listeners are attached only once data has arrived, so the location handler can
		// read merchantInfoBean without a null check and taps before loading do nothing.
		merchant_location.setOnClickListener(locationOnClickListener);
		merchant_tel_icon.setOnClickListener(telOnClickListener);
		merchant_collect.setOnClickListener(collectOnClickListener);

		// A collect value of "1" shows the filled star and any other value shows the empty one; a
		// null value leaves the layout's default image.
		if(merchantInfoBean != null && merchantInfoBean.getCollect() != null){
			if (merchantInfoBean.getCollect().equals("1")) {//已经收藏
				merchant_collect.setImageResource(R.drawable.star2_shopinfo);
			} else {
				merchant_collect.setImageResource(R.drawable.star1_shopinfo);
			}
		}

		//商铺名称
		merchant_name.setText(merchantInfoBean.getCompany());
		
		//商铺地址
		merchant_address.setText(merchantInfoBean.getAddress());

		//商铺电话
		merchant_tel.setText(merchantInfoBean.getTel());
		
		
		String imageUrl=merchantInfoBean.getIcon();//图片url
		// The cache file name is the md5 of the image URL, so the same URL always maps to the same
		// file under Constant.IMG_CACHE_PATH.
		String imagePath=Constant.IMG_CACHE_PATH+ImageUtil.md5(imageUrl);//图片路径
		img.setTag(imagePath);//设置标识
		// loadImage returns a bitmap at once when it can and otherwise null, delivering later
		// through the callback with the same path. findViewWithTag on img matches only while img
		// still carries that path as its tag, so a late callback for an older path is dropped.
		Bitmap bitmap=ImageUtil.loadImage(imagePath,imageUrl, new ImageUtil.ImageCallback() {
			@Override
			public void loadImage(Bitmap bitmap, String path) {
				ImageView iView=(ImageView) img.findViewWithTag(path);
				if(iView!=null){
					iView.setImageBitmap(bitmap);
				}
			}
		});
		// A null result means the image has not arrived yet; the placeholder stays until the
		// callback replaces it.
		if(bitmap==null){
			img.setImageResource(R.drawable.nopicture);
		}else{
			img.setImageBitmap(bitmap);
		}
	}

	/**
	 * 设置点击事件
	 **/
	private void setEvent() {
		page_title.setText(getString(R.string.merchant_info_title));

		back_img_id.setOnClickListener(backOnClickListener);
		update_data.setOnClickListener(updateOnClickListener);
		
		initTab();
	}

	/**
	 * 返回按钮
	 **/
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 收藏按钮
	 **/
	private View.OnClickListener collectOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The user counts as logged in only when the saved user id is neither null nor empty;
			// otherwise the login prompt opens.
			String uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
			if(!"".equals(uid) && uid != null){//有身份
				if(merchantInfoBean != null && merchantInfoBean.getCollect() != null
						&& merchantInfoBean.getCollect().equals("1")){//已经收藏
					//取消收藏
					delcollect("1", merchantInfoBean.getId());
				}else{
					//收藏
					collect();
				}
			}else{//没有身份
				loginAlertDialog();
			}
		}

		/**
		 * 收藏
		 **/
		private void collect() {
			
			// After onDestroy nulls manager, a tap queues nothing and no message 12 arrives.
			if (manager != null) {
				manager.addTask(new Runnable(){
					@Override
					public void run() {
						// The field is reset so that an empty response or a parse failure reaches
						// case 12 as null, which shows the failure toast, rather than a code left
						// from an earlier request.
						callback = null;
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
						pram.put("type_id", merchantId);
						pram.put("type", "1");
						pram.put("e_uid", merchantId);
						String res = httpUtil.doPost(getString(R.string.ip).concat(getString
						(R.string.collect_url)), pram);
						if (res != null &&!"".equals(res)) {
							try {
								// analyCheck turns the response into a status code string; a
								// JSONException leaves callback null.
								callback = Utils.analyCheck(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						Message msg = Message.obtain();
						msg.obj = callback;
						msg.what = 12;
						handler.sendMessage(msg);
					}
				});
			}
			
		
		}
	};
	
	
	/**
	 * 电话图标
	 **/
	private View.OnClickListener telOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Nothing happens without a phone number. ACTION_DIAL only opens the dialer with the
			// number filled in and does not place the call.
			if(merchantInfoBean != null && merchantInfoBean.getTel() != null){
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_DIAL);
		        intent.setData(Uri.parse("tel:" + merchantInfoBean.getTel()));
		        startActivity(intent);
			}
		}
	};

	/**
	 * 商铺位置按钮-------
	 **/
	private View.OnClickListener locationOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Navigation starts only with a non-empty coordinates string, passed unchanged as the
			// "long_lat" extra; a null or empty value shows the toast instead.
			if (!(merchantInfoBean.getCoordinates() == null || "".equals(merchantInfoBean
					.getCoordinates()))) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), NavigationMerchantActivity.class);
				intent.putExtra("long_lat", merchantInfoBean.getCoordinates());
				startActivity(intent);
			}else{
				showToast("暂时无法定位该商铺");
			}
		}

	};
	
	/**
	 * 重新加载
	 **/
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is shown before the network check, so both branches must close it:
			// through message OPERATE_SUCCEED, or through message 0 when offline.
			startProgressDialog();
			//有网络的情况下
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);

				merchant_location.setEnabled(true);
				merchant_tel_icon.setEnabled(true);
				merchant_collect.setEnabled(true);

				//取网络数据
				getNetData();
			} 
			//没有网络的情况下
			else {
				show_noNetwork.setVisibility(View.VISIBLE);

				merchant_location.setEnabled(false);
				merchant_tel_icon.setEnabled(false);
				merchant_collect.setEnabled(false);

				handler.sendEmptyMessage(0);
			}

		}	
	};
	
   /**
    * 弹出对话框
    **/
	public void loginAlertDialog(){
		// The positive button opens LoginActivity without finishing this screen; the negative
		// button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  

		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent it = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(it);
				}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});

		builder.create().show();
	}
	
	/**
	 * 通过后台取数据.........
	 **/
	private void getNetData() {
		// With manager null (after onDestroy) nothing is queued, and a dialog already shown stays
		// open.
		if(manager != null){
			manager.addTask(new Runnable(){
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("id", merchantId);
					// When the saved user id is null the request goes out without a uid.
					if (SharePerfenceUtil.getUserInfo(getApplicationContext()).getId() != null){
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					}
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString
					(R.string.subbranch_info_url)), pram);
					// On an empty response or a parse error merchantInfoBean keeps its previous
					// value, so a failed first load posts null and a failed reload reposts the old
					// bean.
					if (res != null &&!"".equals(res)) {
						try {
							merchantInfoBean = Utils.analyMerchantInfo(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					Message msg = Message.obtain();
					// The message is always posted, so the handler always reaches
					// stopProgressDialog for this load.
					msg.obj = merchantInfoBean;
					msg.what = Constant.OPERATE_SUCCEED;
					handler.sendMessage(msg);
				}
			});
		}
	
	}

	/**
	 *  tab标签的初始化设置
	 */
	private TabHost tabHost;
	private void initTab(){
		// TabActivity supplies the TabHost from the layout; setup() prepares it before tabs are
		// added.
		tabHost = this.getTabHost();
		tabHost.setup();

		Intent introIntent = new Intent(getApplicationContext(), MerchantIntroActivity.class);
		introIntent.putExtra("merchant_id", merchantId);
		// Each tab's content is a separate activity started from the intent, and each receives
		// merchantId.
		tabHost.addTab(tabHost.newTabSpec("intro").setIndicator(composeLayout(getString(R.string
		.merchant_intro))).setContent(introIntent));

		Intent goodsIntent = new Intent(getApplicationContext(),
				MerchantGoodsActivity.class);
		goodsIntent.putExtra("merchant_id", merchantId);
		goodsIntent.putExtra("type", "1");
		tabHost.addTab(tabHost.newTabSpec("goods_sell").setIndicator
		(composeLayout(getString(R.string.merchant_my_goods))).setContent(goodsIntent));

		// The first tab is selected before the listener is attached, so the initial backgrounds
		// are set by hand on the next line rather than by onTabChanged.
		tabHost.setCurrentTab(0);
		// 初始化选中状态
		setBackground(new int[]{0,1});

		tabHost.setOnTabChangedListener(this);
	}

	/**
	 * 设置自定义布局
	 */
	public View composeLayout(String string) {
		// The same tabmini layout is inflated for each tab, with only its label text changed.
		LayoutInflater layoutInflater =LayoutInflater.from(MerchantInfoActivity.this);
		View tabView = layoutInflater.inflate(R.layout.tabmini, null);

		TextView label = (TextView) tabView.findViewById(R.id.tab_label);
		label.setText(string);

		return tabView;
	}


	/**
	 * 重新设置未选中tab的背景样式
	 */
	private void setBackground(int[] id) {
		// The tab at index id[0] gets the selected background and the tab at id[1] the unselected
		// one; for example, {1,0} marks the goods tab as selected and the intro tab as not.
		tabHost.getTabWidget().getChildAt(id[0]).setBackgroundDrawable(getResources()
		.getDrawable(R.drawable.goods_select_background));
		tabHost.getTabWidget().getChildAt(id[1]).setBackgroundDrawable(getResources()
		.getDrawable(R.drawable.goods_no_select_background));
	}

	@SuppressLint("NewApi")
	@Override
	public void onTabChanged(String tabId) {
		// These tags must match the specs created in initTab; any other tag leaves the backgrounds
		// unchanged.
		if(tabId.equalsIgnoreCase("intro")){
			setBackground(new int[]{0,1});

		}else if(tabId.equalsIgnoreCase("goods_sell")){
			setBackground(new int[]{1,0});
		}
	}
	
	/**
	 *	 开始加载dialog
	 */
	public void startProgressDialog(){
		// The dialog is created only once until stopProgressDialog clears the field; the next
		// start then builds a new one.
		if (dialog == null){
			dialog = CustomProgressDialog.createDialog(this);
	        dialog.setMessage(getString(R.string.load_ing));
		}
		dialog.show(); 
	}
		
  	/**
  	 * 结束加载dialog
  	 */
	public void stopProgressDialog(){
		// Clearing the field makes a second stop call find null and do nothing.
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there, and the worker tasks may update views only through these messages.
	 */
	Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				// This closes the dialog after 500 ms, so the offline reload still shows it
				// briefly; the timer's thread then ends.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() { 
				   @Override
				   public void run() {  
					   stopProgressDialog();
					   timer.cancel();
				   }
				  }, 500);
				
				break;
				
			case 12://收藏
				// Codes "1" and "2" both mark the bean as collected and show the filled star, with
				// different toasts; "3", any other code or null shows the failure toast.
				callback = (String)msg.obj;
				if ("1".equals(callback)){
					showToast(getString(R.string.collect_successd));
					if(merchantInfoBean != null){
						merchantInfoBean.setCollect("1");
					}
					if(merchantInfoBean != null && merchantInfoBean.getCollect() != null){
						if (merchantInfoBean.getCollect().equals("1")) {//已经收藏
							merchant_collect.setImageResource(R.drawable.star2_shopinfo);
						} else {
							merchant_collect.setImageResource(R.drawable.star1_shopinfo);
						}
					}

				} else if("2".equals(callback)){
					showToast(getString(R.string.merchant_yijing_collect));

					if(merchantInfoBean != null){
						merchantInfoBean.setCollect("1");
					}
					if(merchantInfoBean != null && merchantInfoBean.getCollect() != null){
						if (merchantInfoBean.getCollect().equals("1")) {//已经收藏
							merchant_collect.setImageResource(R.drawable.star2_shopinfo);
						} else {
							merchant_collect.setImageResource(R.drawable.star1_shopinfo);
						}
					}
				
				}else if("3".equals(callback)){
					showToast(getString(R.string.collect_fial));
				}
				else{
					showToast(getString(R.string.collect_fial));
				}
				
				// This closes any loading dialog still showing, even though collect itself does
				// not open one.
				stopProgressDialog();
				
				break;
				
			case Constant.OPERATE_SUCCEED://得到子类型商铺信息
				// The bean field is replaced by the message's object, so a null result from a
				// failed first load is stored here too.
				merchantInfoBean = (MerchantInfoBean)msg.obj;
				// A null bean shows the no-data toast, and showText is not called, so the icons
				// stay without listeners.
				if (merchantInfoBean != null  && !"".equals(merchantInfoBean)){
					showText();

				} else{
					showToast(getString(R.string.not_hint_data));
				}
				
				stopProgressDialog();
				
				break;
			// On code "1" the bean is set to "2", and any value other than "1" shows the empty
			// star; any other code, or none, shows the failure toast.
			case 600: {//取消收藏
				// This local variable hides the field of the same name; the handler reads only the
				// value carried in the message.
				String delcallback = (String)msg.obj;
				if (delcallback != null){
					if ("1".equals(delcallback)){
						showToast(getString(R.string.delcollect_successd));
						if(merchantInfoBean != null){
							merchantInfoBean.setCollect("2");
						}
						if(merchantInfoBean != null && merchantInfoBean.getCollect() != null){
							if (merchantInfoBean.getCollect().equals("1")) {//已经收藏
								merchant_collect.setImageResource(R.drawable.star2_shopinfo);
							} else {
								merchant_collect.setImageResource(R.drawable.star1_shopinfo);
							}
						}
					} else if ("2".equals(delcallback)){
						showToast(getString(R.string.delcollect_fial));
					} else{
						showToast(getString(R.string.delcollect_fial));
					}
				} else {
					showToast(getString(R.string.delcollect_fial));
				}
				
				// Unlike cases 12 and OPERATE_SUCCEED, this branch leaves the progress dialog as
				// it is.
				break;
			}
			
				default:
					break;
			}

		};
	};
	
	public void showToast(String content) {
		// The activity itself is the toast's context, so toasts need this activity alive.
		Toast.makeText(MerchantInfoActivity.this, content, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * @param context
	 * @return 
	 * true 当前有网络           
	 * false当前无网络
	 */
	public boolean isNetworkConnected(Context context) {
		// A null context, no active network, or a network reported unavailable all return false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the pool stops new tasks from being queued; tasks already queued still run and
		// post to the handler.
		manager = null;
	}
	
	/**
	 * The request sends the given type and id with the saved uid; the reply code comes back as
	 * message 600.
	 */
	public void delcollect(final String type, final String id){
		if (manager != null) {
			manager.addTask(new Runnable(){
				@Override
				public void run() {
					// The field is reset before each request, so a failed or empty response is
					// posted as null rather than as an earlier code.
					delcallback = null;
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("id", id);
					pram.put("type", type);
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString
					(R.string.delete_collect_url)), pram);
					if (res != null &&!"".equals(res)) {
						try {
							delcallback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// The handler routes what 600 to the cancel-collect branch. A null obj there
					// (no answer) shows the failure toast.
					Message msg = Message.obtain(handler,600, delcallback);
					// The message was obtained with the handler as its target, so sendToTarget
					// delivers it the same way handler.sendMessage does.
					msg.sendToTarget();
				}
			});
		}
	}
}
