/*
 * Drives the app's home screen: a goods list, an auto-paging ad banner with dot indicators, a
 * random pop-up platform ad, a keyword search box and a version check run when more than 7 days
 * have passed. Each network request runs as a ThreadPoolManager task that posts its result to
 * handler by message code. Handler then updates the views on the main thread and caches goods and
 * ads through HomeSqliteHelper. Without a network, onCreate and the retry button show the cached
 * goods and ads instead. While the activity is started, a scheduled executor runs ScrollTask,
 * which chains messages 100 and 190 to page the banner and possibly show a pop-up ad.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.travel.R;
import com.renrorio.travel.adapter.GoodsListAdapter;
import com.renrorio.travel.adapter.MypageAdapter;
import com.renrorio.travel.beans.AdvertisementBean;
import com.renrorio.travel.beans.GoodsListBean;
import com.renrorio.travel.beans.PlatformAdBean;
import com.renrorio.travel.beans.SearchList;
import com.renrorio.travel.beans.Version;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.db.HomeSqliteHelper;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.ImageUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.UpdateUtil;
import com.renrorio.travel.utils.Utils;
import com.renrorio.travel.view.CusGroupListView;
import com.renrorio.travel.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class HomeActivity extends StsActivity{
	TextView page_title;// 标题
	
	private CusGroupListView listView;
	private List<GoodsListBean> goodsListBeans=new ArrayList<GoodsListBean>(); 
	
	private ThreadPoolManager manager;
	private TextView home_ad_textView;
	
	MyViewPager goods_viewpager; 
    /**
     * Rebuilt in each onStart by showPictByTurns and shut down in onStop, so banner ticks only run
     * between those two calls.
     */
    private ScheduledExecutorService scheduledExecutorService; 
     /**
      * Index of the banner page shown. ScrollTask writes it on the scheduler thread and
      * onPageSelected writes it on the main thread; message 100 reads it to move the pager.
      */
     private int currentItem = 0;  
	private ImageView backImage;
    /*主界面点轮播*/
    ViewGroup group;  
    ViewGroup localViewGroup;  
     /**
      * Starts empty, so a ScrollTask tick before any ad is loaded loops zero times and leaves
      * currentItem at 0. setPoint replaces it with one dot per banner ad.
      */
     ImageView[] pointViews = new ImageView[0];  
    ImageView pointView;  
    /*初始化viewpage用的*/
    ArrayList<View> viewlist;  
    List<AdvertisementBean> advertisementBeans; 
    
    ImageView home_showad_ivid,home_closead_ivid;
    RelativeLayout home_showad_rlayid;
    /**
     * Search category sent with every search; nothing shown here changes it from "0".
     */
    String type = "0";
    
    /*********************搜索关键字++**************************/
    private String searchName;
    private EditText keyword;
    ArrayAdapter<CharSequence> adpter;
    List<SearchList> searchLists;
    /*我的界面*/
    private String userName;
    private GoodsListAdapter adapter;
    /*更新数据及网络*/
    RelativeLayout show_noData,show_noNetwork;
    TextView update_data;
    HomeSqliteHelper sqliteHelper;
    PopupWindow popupWindow;
    UpdateUtil updateUtil;
    Version versionBean;
    private ScrollView scrollview_home;
    
    /**
     * Position in PlatformAdBeans of the pop-up ad last chosen. It stays -1 until showAdImgView
     * picks one, and the pop-up's click and close handlers read it.
     */
    int adindex = -1;
    
    /**
     * Replaced by the pool thread in getPlatformAdNetData and read on the main thread by
     * showAdImgView and the pop-up handlers.
     */
    ArrayList<PlatformAdBean> PlatformAdBeans=new ArrayList<PlatformAdBean>();
	/**
	 * init must run first because it binds every view and creates sqliteHelper, which both
	 * branches use. Online, the three fetches are queued on the thread pool and their results
	 * arrive later through handler. Offline, the cached goods and ads are shown straight from
	 * SQLite.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		manager = ThreadPoolManager.getInstance();
		init();
		if(isNetworkConnected(getApplicationContext())){
			show_noNetwork.setVisibility(View.GONE);
			getNetData();
			getImgData();
			getPlatformAdNetData();
			
			// 604800000 ms is 7 days (7 × 24 × 3600 × 1000), so the version check runs only when
			// more than 7 days have passed since the time returned by getVersionTime.
			if(System.currentTimeMillis()-SharePerfenceUtil.getVersionTime(getApplicationContext())>604800000){
				versionUpdate();
			}
		}else{
			// Both cached lists must be non-empty. With goods but no ads, or ads but no goods, the
			// no-network panel is shown instead.
			goodsListBeans = sqliteHelper.getGoods();
			advertisementBeans = sqliteHelper.getAd();
			if(goodsListBeans.size()>0  && advertisementBeans.size()>0){
				show_noNetwork.setVisibility(View.GONE);
				adapter = new GoodsListAdapter(getApplicationContext(), goodsListBeans);
				listView.setAdapter(adapter);
				if(advertisementBeans != null && advertisementBeans.size()!=0){
					// A single ad hides the dot row, since there is no other page to move to.
					if(advertisementBeans.size()==1){
						group.setVisibility(View.GONE);
					}else{
						group.setVisibility(View.VISIBLE);
					}
					initviewpage();   //初始化界面
					setPoint();
				}
			}else{
				show_noNetwork.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 获取广告信息接口
	 */
	private void getPlatformAdNetData () {
		// Queues the platform ad request. Message 900 is posted whether or not parsing succeeds,
		// so showAdImgView runs against whatever PlatformAdBeans then holds, which may be the list
		// from an earlier fetch.
		startProgressDialog();
		if(isNetworkConnected(getApplicationContext())){
			if(manager!=null){
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil=new HttpUtil();
						Map<String,String> pram = new HashMap<String,String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						// The URL is the host string resource followed by the endpoint path
						// resource; the other requests build theirs the same way.
						String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getPlatformAd_url)), pram);
						if(res!=null && !"".equals(res)){
							try {
								PlatformAdBeans = Utils.analyPlatformAdBeanList(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(900);
					}
				});
			}
		}else{
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// Must run before any fetch or listener, since they use the views found here and the
		// sqliteHelper created here.
		page_title = (TextView) findViewById(R.id.page_title);
		listView = (CusGroupListView) findViewById(R.id.search_goods_listView);
		keyword = (EditText) this.findViewById(R.id.merchant_search_id2);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		group = (ViewGroup)findViewById(R.id.home_goods_viewGroup);
		home_ad_textView = (TextView) findViewById(R.id.home_ad_textView);
		goods_viewpager = (MyViewPager) findViewById(R.id.home_goods_viewpager);
		sqliteHelper = new HomeSqliteHelper(this);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		
		home_showad_rlayid = (RelativeLayout) findViewById(R.id.home_showad_rlayid);
		home_showad_ivid = (ImageView) findViewById(R.id.home_showad_ivid);
		home_closead_ivid = (ImageView) findViewById(R.id.home_closead_ivid);

		update_data.setOnClickListener(updateOnClickListener);
		scrollview_home = (ScrollView) findViewById(R.id.scrollview_home);
		setEvent();
	}
	@Override
	protected void onStart() {
		super.onStart();
		showPictByTurns();//滚动视图
	
	}
	
	@Override  
	public void onStop() {  
	    // Stops future banner ticks. A shut-down executor accepts no new tasks, which is why
	    // onStart builds a fresh one.
	    scheduledExecutorService.shutdown();  
	    super.onStop();  
	}  
		
	/**
	 * 按钮事件监听
	 */
	private void setEvent() {
		page_title.setText(R.string.home_title);
		// Click positions index goodsListBeans, which the handler replaces together with the
		// adapter so both refer to the same list.
		listView.setOnItemClickListener(listOnItemClickListener);
		
		backImage.setImageResource(R.drawable.login_icon);
		backImage.setOnClickListener(backOnClickListener);
		
		home_showad_rlayid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the chosen ad's jump URL through ACTION_VIEW only when an ad was picked,
				// its index is in range and the URL is non-empty. A failure to start the intent,
				// such as no app able to handle it, is caught.
				if (adindex != -1 && PlatformAdBeans != null && PlatformAdBeans.size() > adindex 
						&& PlatformAdBeans.get(adindex).getJumpurl() != null && !PlatformAdBeans.get(adindex).getJumpurl().equals("")) {
					try {
						Intent intent = new Intent();  
						intent.setAction(Intent.ACTION_VIEW);  
						Uri content_url = Uri.parse(PlatformAdBeans.get(adindex).getJumpurl());  
						intent.setData(content_url);  
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		});
		home_closead_ivid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Saves the hour value of the chosen ad. While adindex is still -1, get
					// throws; the exception is caught and the panel is hidden anyway.
					SharePerfenceUtil.saveAdTime(getApplicationContext(), PlatformAdBeans.get(adindex).getHour());
				} catch (Exception e) {
					e.printStackTrace();
				} 
				 home_showad_rlayid.setVisibility(View.GONE);
			}
		});
		revampSoftKeyboardButton();//重写键盘的确定按钮
	}
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// An empty or null stored name counts as logged out and opens the login screen; any
			// other name opens the user's page.
			userName = SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
			if("".equals(userName)||userName==null){
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}else{
				startActivity(new Intent(getApplicationContext(), MyActivity.class));
			}
		}
	};
	
	/**
	 * Retry action for the no-network panel. It repeats onCreate's loading, but it also starts the
	 * progress dialog and stops it on the offline paths.
	 */
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			 startProgressDialog();
			 if(isNetworkConnected(getApplicationContext())){
				 show_noNetwork.setVisibility(View.GONE);
				 getNetData();
				 getImgData();
				 getPlatformAdNetData();//取广告接口
				
				if(System.currentTimeMillis()-SharePerfenceUtil.getVersionTime(getApplicationContext())>604800000){
					versionUpdate();
				}
			}else{
			 goodsListBeans = sqliteHelper.getGoods();
			 advertisementBeans = sqliteHelper.getAd();
			 if(goodsListBeans.size()>0 && advertisementBeans.size()>0){
					show_noNetwork.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(getApplicationContext(), goodsListBeans);
					listView.setAdapter(adapter);
					if(advertisementBeans != null && advertisementBeans.size()!=0){
						if(advertisementBeans.size()==1){
							group.setVisibility(View.GONE);
						}else{
							group.setVisibility(View.VISIBLE);
						}
						initviewpage();   //初始化界面
						setPoint();
					}
					// Offline success stops the dialog at once. The failure path below stops it
					// 500 ms later through message 0.
					stopProgressDialog();
				}else{
					show_noNetwork.setVisibility(View.VISIBLE);
					handler.sendEmptyMessage(0);
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The position comes straight from the list view, so it indexes the same list the
			// adapter was built from.
			if(goodsListBeans != null && goodsListBeans.get(position)!= null){
				Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBeans.get(position).getId());
				in.putExtra("type", goodsListBeans.get(position).getType());
				startActivity(in);
			}
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the pop-up is showing, a touch plays the select_up animation on localViewGroup and
		// posts message 211 after a 400 ms wait on a pool thread. popupWindow is cleared at once,
		// so later touches do not start the animation again.
		if(popupWindow!=null && popupWindow.isShowing()){
			localViewGroup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.select_up));
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(211);
				}
			});
			popupWindow = null;
		}
		return super.onTouchEvent(event);
	}  
	/*** 
     * 换行切换任务 
     */  
   public void showPictByTurns() {  
      // The first tick comes after 1 second and the rest every 4 seconds. Each tick runs
      // ScrollTask on the single scheduler thread.
      scheduledExecutorService = Executors  
              .newSingleThreadScheduledExecutor();  
      // 当*秒后,开始换行切换任务,之后的任务以*秒的频率执行  
      scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,4,TimeUnit.SECONDS);  
   }
   
	@Override
	protected void onResume() {
		// Each time the screen resumes, the home page scrolls back to its top.
		scrollview_home.smoothScrollTo(0, 0);
		super.onResume();
	}
   
	/**
	 * 从网络取数据
	 */
	private void getNetData() {
		 // Posts OPERATE_SUCCEED with goodsListBeans even when the response is empty or fails to
		 // parse. In that case the message carries the list held before the request.
		 startProgressDialog();
		 if(isNetworkConnected(getApplicationContext())){
			if(manager!=null){
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						HttpUtil httpUtil=new HttpUtil();
						Map<String,String> pram = new HashMap<String,String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("home", "1");
						try {
							// Coordinates are "lon,lat": lon 116.3 and lat 39.9 give "116.3,39.9".
							// When both parts are empty the result is just "," and the parameter
							// is left out. An exception while reading the location also leaves it
							// out.
							String coordinates=SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon()+","+SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
							if (!",".equals(coordinates)) {
								pram.put("coordinates", coordinates);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_list_url)), pram);
						if(res!=null && !"".equals(res)){
							try {
								goodsListBeans = Utils.analyGoodsList(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = Message.obtain();
						msg.obj = goodsListBeans;
						msg.what = Constant.OPERATE_SUCCEED;
						handler.sendMessage(msg);
					}
				});
			}
		}else{
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
	}
	
	/**
	 * 重写虚拟键盘的"确定"按钮
	 */
	private void revampSoftKeyboardButton() {
		keyword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter键
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					//确定或换行
					colseKey();//隐藏软键盘
					search();  //开始搜索
				}
				// Returning false lets the key event go on to default handling. Only ACTION_UP
				// runs a search, so one Enter press searches once.
				return false;
			}
		});
	}
	
	/**
	 * 搜索
	 */
	private void search() {
		// Empty text only shows a toast; any other text goes to SearchActivity with the current
		// type. The box is cleared in both cases.
		searchName = keyword.getText().toString();
		if (searchName == null || "".equals(searchName)) {
			showToast("搜索内容不能为空");
		} else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchActivity.class);
			intent.putExtra("name", searchName);
			intent.putExtra("type", type);
			startActivity(intent);
		}
		keyword.setText("");
	}

	/**
	 * 从网络取数据
	 */
	private void getdataformnet() {
		// Posts message 300 with searchLists. A response that is empty or the text "null" leaves
		// searchLists as it was. If parsing throws, searchLists is left as the fresh empty list,
		// and the handler then shows the no-data toast.
		startProgressDialog();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("name", searchName);
				pram.put("type", type);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.search_url)), pram);
				Log.i("wowo", "res"+res);
				if (res != null && !"".equals(res) && !"null".equals(res)) {
					try {
						searchLists = new ArrayList<SearchList>();
						searchLists = Utils.analySearchList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = searchLists;
				msg.what = 300;
				handler.sendMessage(msg);
			}
		});
	}
      
	/** 
	 * 设置图圈 
	 */  
	private void setPoint() {
		// Creates one dot per ad, marks the first as selected and adds the dots to group.
		// pointViews is replaced, so ScrollTask and onPageSelected index the new dots.
		pointViews = new ImageView[advertisementBeans.size()];  
        for (int i = 0; i < advertisementBeans.size(); i++) {  
            pointView = new ImageView(this);  
            pointView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  
                    ViewGroup.LayoutParams.WRAP_CONTENT));  
            pointView.setPadding(0, 0, 8, 0);  
            pointViews[i] = pointView;  
            if (i == 0) {  
                pointViews[i]  
                     .setImageResource(R.drawable.home_img_point_yes);  
            } else {  
                pointViews[i]  
                        .setImageResource(R.drawable.home_img_point_no);  
            }  
            group.addView(pointViews[i]);  
        }
	}
	
	/**
	 * 初始化页面
	 */
	private void initviewpage() {
		
       // Builds one ImageView per ad for MypageAdapter. The cached file name is IMG_CACHE_PATH
       // plus the MD5 of the image URL, and the view is tagged with that path so the loader
       // callback can find the same view.
       viewlist = new ArrayList<View>();  
       for (int i = 0; i < advertisementBeans.size(); i++){
		   final String path = Constant.IMG_CACHE_PATH+ ImageUtil.md5(advertisementBeans.get(i).getPath());
		   final ImageView view = new ImageView(getApplicationContext());
		   ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		   view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		   view.setLayoutParams(layout);
		   view.setOnClickListener(new  ViewOnClick(i));
		   view.setTag(path);
		   //如果没有文件再用接口获取文件
		   Bitmap map = ImageUtil.loadImage(path,advertisementBeans.get(i).getPath(), 
				 new ImageUtil.ImageCallback() {
					 @Override
					public void loadImage(Bitmap bitmap,String imagePath) {
						// findViewWithTag also matches the view itself, so this returns view while
						// its tag is still path.
						ImageView iview = (ImageView)view.findViewWithTag(path);
						if(bitmap != null){
								iview.setScaleType(ImageView.ScaleType.FIT_XY);
								iview.setImageBitmap(bitmap);
						   }
					 }
				 });
		     // A bitmap returned at once is shown directly; otherwise the placeholder stays until
		     // the callback delivers one.
		     if(map!=null){
				view.setImageBitmap(map);
			}else{ 
				view.setImageResource(R.drawable.nopicture);
			}
			viewlist.add(view);
		}
		 MypageAdapter adapter = new MypageAdapter(viewlist);
		 goods_viewpager.setAdapter(adapter);
		 // The caption starts with the first ad's title. Every path that calls this method has
		 // checked that advertisementBeans is non-empty.
		 home_ad_textView.setText(advertisementBeans.get(0).getTitle());
		 goods_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Marks the dot at position as selected and every other dot as unselected. It then
				// stores position in currentItem, so the next ScrollTask tick continues from it.
				for (int i = 0; i < pointViews.length; i++) { 
					pointViews[position]
							.setImageResource(R.drawable.home_img_point_yes);
					if (position != i) {
						pointViews[i]
								.setImageResource(R.drawable.home_img_point_no);
					}
				}
				home_ad_textView.setText(advertisementBeans.get(position).getTitle());
				currentItem = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	/**
	 * 从网络取数据
	 */
	private void getImgData() {
		// Posts message 11 with advertisementBeans. On an empty or unparsable response it posts
		// the list held before the request, which is null on a first fetch.
		if(manager!=null){
			manager.addTask(new Runnable() {
				public void run() {
					HttpUtil httpUtil=new HttpUtil();
					Map<String,String> pram = new HashMap<String,String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.advertisement_url)), pram);
					if(res!=null && !"".equals(res)){
						try {
							advertisementBeans = Utils.analyAdvertisement(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = advertisementBeans;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void colseKey() {
		// Hides the soft keyboard for the search box's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
	}
	
	/**
	 * Created on the main thread, so every pool task result and ScrollTask request reaches the
	 * views through here by message code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Picks a random platform ad. Only an ad whose showonce is "2" becomes adindex, and its
		// image is shown in the pop-up when it has a path. Nothing happens when the list is empty
		// or getShouldAdShow returns false.
		private void showAdImgView () {
			if (PlatformAdBeans != null && PlatformAdBeans.size() > 0) {
				if (SharePerfenceUtil.getShouldAdShow(HomeActivity.this)) {
					int index = new Random().nextInt(PlatformAdBeans.size());
					if (PlatformAdBeans.get(index).getShowonce() != null && PlatformAdBeans.get(index).getShowonce().equals("2")) {
						if (PlatformAdBeans.get(index).getPath() != null) {
							home_showad_rlayid.setVisibility(View.VISIBLE);
							FinalBitmap.create(HomeActivity.this).display(home_showad_ivid, PlatformAdBeans.get(index).getPath());
						}
						adindex = index;
					}
				}
			}
		}
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 201:
				// 201 comes from versionUpdate when the server version equals the installed one.
				SharePerfenceUtil.saveState(getApplicationContext(), true);
				break;
			case 202:
				// 202 is sent when the versions differ, so an UpdateUtil is built from the
				// server's version data.
				if(!"".equals(versionBean) && versionBean!=null){
					if(!getClientVersion().equals(versionBean.getVersion())){
						 updateUtil = new UpdateUtil(HomeActivity.this, versionBean);  
					}else if(getClientVersion().equals(versionBean.getVersion())){
						showToast(getString(R.string.version_noupdate));
						if(updateUtil != null){
							UpdateUtil.UserCancleDownload();
						}
					}else{
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}else{
					showToast(getString(R.string.version_noupdate));
				}	
				break;
			case 0:
				// The Timer runs stopProgressDialog 500 ms later on its own thread, which then ends.
				Timer timer = new Timer();
				TimerTask task = new TimerTask(){
					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				};
				timer.schedule(task,500);
				break;
			case Constant.OPERATE_SUCCEED:
				// Replaces the list and adapter, then saves the goods to SQLite on a pool thread
				// unless dbgoodslocked is set. A null or empty result shows the no-data panel
				// instead.
				goodsListBeans = (List<GoodsListBean>) msg.obj;
				if(goodsListBeans != null && goodsListBeans.size()!=0){
					show_noData.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(getApplicationContext(), goodsListBeans);
					listView.setAdapter(adapter);
					if(manager != null && !Constant.dbgoodslocked){
						manager.addTask(new Runnable() {
							@Override
							public void run() {
								sqliteHelper.addGoods(goodsListBeans);
							}
						});	
					}	
				}else{
					show_noData.setVisibility(View.VISIBLE);
				}
				stopProgressDialog();
				break;
			case 100:
				// 100 comes from ScrollTask. The pager moves to currentItem, then message 190
				// follows after a random delay. nextInt(800) gives 0 to 799, so the delay is 200
				// to 999 ms, and 190 may show a pop-up ad.
				goods_viewpager.setCurrentItem(currentItem);
				handler.sendEmptyMessageDelayed(190, new Random().nextInt(800)+200);
				break;
			case 11:
				// Refreshes the banner and caches the ads in SQLite unless dbadlocked is set. A
				// null or empty list leaves the banner as it was.
				advertisementBeans = (List<AdvertisementBean>) msg.obj;
				if(advertisementBeans != null && advertisementBeans.size()!=0){
					if(advertisementBeans.size()==1){
						group.setVisibility(View.GONE);
					}else{
						group.setVisibility(View.VISIBLE);
					}
					if(manager != null && !Constant.dbadlocked){
						manager.addTask(new Runnable() {
							@Override
							public void run() {
								sqliteHelper.addAd(advertisementBeans);
							}
						});	
					}	
					initviewpage();   //初始化界面
					setPoint();
				}
				break;
			case 190:
				showAdImgView();
				break;
			case 900:
				showAdImgView();
				break;
			case 300:
				searchLists = (List<SearchList>) msg.obj;
				if(searchLists==null || searchLists.size()==0){
					showToast(getString(R.string.not_aboat_hint_data));
				}
				stopProgressDialog();
				break;
			default:
				break;
			}
		}
	};
	/** 
	 * 换行切换任务 
	 */  
	private class ScrollTask implements Runnable {  

	    /**
	     * Marks the dot for currentItem, advances currentItem with wrap-around, then asks the
	     * handler to move the pager. With 3 dots, currentItem goes 0, 1, 2, 0. With no dots,
	     * pointViews.length-1 is -1, so currentItem stays 0.
	     */
	    public void run() {  
	        synchronized (goods_viewpager) {  
	            for (int i = 0; i < pointViews.length; i++) { 
					pointViews[currentItem]
							.setImageResource(R.drawable.home_img_point_yes);
					if (currentItem != i) {
						pointViews[i]
								.setImageResource(R.drawable.home_img_point_no);
					}
				}  
	         if(pointViews.length-1 > currentItem){
	                currentItem++;  
	            }else{  
	                currentItem = 0;  
	            }  
	            handler.sendEmptyMessage(100);  
	        }  
	    }  

	}  
	/*
	 * viewpage imageview的事件
	 */
    class ViewOnClick implements View.OnClickListener{
		/**
		 * Index into advertisementBeans of the page this listener belongs to; -1 means none.
		 */
		int currentId =-1;
		public ViewOnClick(int id) {
			currentId = id;
		}

		@Override
		public void onClick(View v) {
			Intent in = null;
			if(currentId != -1){
				int id = 0;
				// The ad's type string chooses the target. "1" opens the goods detail with type
				// "1", and "2" opens the information detail. Any other value, or one that fails to
				// parse and leaves id at 0, starts nothing.
				if(advertisementBeans.get(currentId).getType() !=null){
					try {
						id = Integer.valueOf(advertisementBeans.get(currentId).getType());
						Log.i("id", id+"");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				switch(id){
					case 1:
						in = new Intent(HomeActivity.this,GoodsInfoActivity.class);
						in.putExtra("type", "1");
						in.putExtra("goods_id", advertisementBeans.get(currentId).getId());
						break;
					case 2:
						in = new Intent(HomeActivity.this,InformationInfoActivity.class);
						in.putExtra("information_id",advertisementBeans.get(currentId).getId());
						break;
					default:
						break;
					}
			    if(in!=null){
					startActivity(in);
			     }
			  }
		 }
	}
    /*
     * 检测最新版本
     * */
	private void versionUpdate() {
		// Fetches the server version on a pool thread and compares it with the installed
		// versionName. Equal versions post 201, different ones post 202, and a null bean posts
		// 200.
		if(manager!=null){
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil req = new HttpUtil();
					Map<String,String> pram = new HashMap<String,String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					String result = req.doPost(getString(R.string.ip).concat(getString(R.string.get_version_url)), pram);
					try {
						versionBean = Utils.analyversion(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(versionBean != null && !"".equals(versionBean)){
						if(getClientVersion().equals(versionBean.getVersion())){
							handler.sendEmptyMessage(201);
						}else{
							handler.sendEmptyMessage(202);
						}
					}else{
						handler.sendEmptyMessage(200);
					}
				}
			});
		}
	}
	/**
	 * 获取版本号
	 */
	public String getClientVersion() {
		// Returns the installed package's versionName, the string that versionUpdate and message
		// 202 compare with the server version.
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back press calls exitSystem. Other keys, such as volume, go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
