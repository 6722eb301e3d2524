/*
 * Shows a paged list of news items fetched from a server, with a category filter and a SQLite
 * cache that is used when there is no network. List requests run on a shared thread pool in
 * fillData, and the parsed page comes back to mhandler on the main thread with a tag in arg1: 1
 * for the first load, 2 for pull-down refresh and 3 for pull-up load-more. The category list is
 * fetched separately, saved to the database through handler and shown when the category button is
 * tapped. A category choice arrives as a broadcast with action Constant.CLASS and type "1", which
 * rebuilds the request parameters. currentMap and offset are shared by the first load, refresh,
 * load-more and the broadcast, and the receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.renrorio.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.InformationListAdapter;
import com.renrorio.travel.beans.ClassBeans;
import com.renrorio.travel.beans.InformationBean;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.db.InformationSqliteHelper;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.StringUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;
import com.renrorio.travel.view.CusGroupListView;
import com.renrorio.travel.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 资讯界面
 */
public class InformationActivity extends StsActivity implements XListView.IXListViewListener{

	/**
	 * Pool that runs every network request here; it is set to null in onDestroy, so
	 * getInforClassList queues nothing after that.
	 */
	ThreadPoolManager manager;
	ImageView back_img_id;//返回图标
	TextView page_title;//标题名
	private XListView listView;
	private ImageView fenlei;//分类按钮
	private static InformationListAdapter adapter;
	RelativeLayout show_noData,show_noNetwork;//无数据视图
	TextView update_data;//重新加载按钮	
	LinearLayout llay_version_id;//版本模块
	/**
	 * Zero-based page index sent as now_page: refresh and a category choice reset it to 0, and
	 * load-more raises it. count is the page size sent as page_num.
	 */
	private int offset = 0;
	private int count = 10;
	List<InformationBean> tempinformationBeans;//数据
	/**
	 * Replaced by the server reply on a pool thread, or by the database copy when offline; the
	 * category button opens the popup only while this list is non-empty.
	 */
	List<ClassBeans> classBeans = new ArrayList<ClassBeans>();//分类列表
	CusGroupListView induslist_lvid;//分类列表
	InformationSqliteHelper sqliteHelper;//数据库操作
	/**
	 * Parameters of the latest list request; refresh and load-more update this map rather than
	 * build a new one, so a chosen "class" stays in it.
	 */
	Map<String, String> currentMap = new HashMap<String, String>();//当前的请求参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		manager = ThreadPoolManager.getInstance();
		init();
		registerBoradcastReceiver();//注册广播
		// Online, the progress dialog opened here is closed by mhandler when the first page (tag
		// 1) comes back. Offline, no dialog is opened and the cached list is shown at once.
		if(isNetworkConnected(getApplicationContext())){//网络正常
			startProgressDialog();
			show_noNetwork.setVisibility(View.GONE);
			getInforClassList();//分类列表
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "0");
			currentMap.put("page_num", String.valueOf(count));
			
			fillData(1, currentMap);
		}else{
			//无网络
			classBeans = sqliteHelper.getInformationClass();//得到数据库中的分类列表
			if(sqliteHelper.getInformationList().size() > 0){
				show_noNetwork.setVisibility(View.GONE);
				adapter=new InformationListAdapter(getApplicationContext(), sqliteHelper.getInformationList());
				listView.setAdapter(adapter);
			}else{
				// Neither network nor cached rows: the no-network view with its reload button is
				// shown.
				show_noNetwork.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Creates sqliteHelper before onCreate reaches its offline branch, which reads from it
	 * straight away.
	 */
	private void init(){
		back_img_id =  (ImageView)findViewById(R.id.back_img_id);
		page_title =  (TextView)findViewById(R.id.page_title);
		listView = (XListView) findViewById(R.id.dynamic_listView);
		fenlei = (ImageView)findViewById(R.id.search_img_id);
		fenlei.setBackgroundResource(R.drawable.info_list_class_btn);
		sqliteHelper = new InformationSqliteHelper(InformationActivity.this);
		show_noData = (RelativeLayout)findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout)findViewById(R.id.show_noNetwork);
		update_data = (TextView)findViewById(R.id.update_data);
		llay_version_id = (LinearLayout)findViewById(R.id.llay_version_id);
		setEvent();
	}
	
	/**
	 * Hides the back icon, turns on pull-up load-more and routes the list's refresh and load-more
	 * callbacks to this activity.
	 */
	private void setEvent(){
		induslist_lvid = (CusGroupListView)findViewById(R.id.induslist_lvid);
		back_img_id.setVisibility(View.GONE);
		page_title.setText(getString(R.string.information_title));//标题名称
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		fenlei.setVisibility(View.VISIBLE);
		fenlei.setOnClickListener(fenleiClickListener);
		update_data.setOnClickListener(updateClickListener);
		listView.setOnItemClickListener(listOnItemClickListener);
	}
	
	/**
	 * 分类框的显示
	 */
	private View.OnClickListener fenleiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The category list view is made visible on every tap, even when there are no
			// categories to open the popup with.
			induslist_lvid.setVisibility(View.VISIBLE);
			if(!"".equals(classBeans) && classBeans.size() != 0){
				showClassPop(findViewById(R.id.page_title_1),classBeans,"1");//分类列表
			}
		}
	};
	
	/**
	 * 无网络点击事件，需要进行重新下载操作
	 */
	private View.OnClickListener updateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startProgressDialog();
			// Same steps as the online start in onCreate. Offline with cached rows, the dialog is
			// closed immediately.
			if(isNetworkConnected(getApplicationContext())){//如果网络正常，就进行重新加载数据
				show_noNetwork.setVisibility(View.GONE);
				getInforClassList();//分类列表
				currentMap.put("platform_id", getString(R.string.platform_id));
				currentMap.put("business_id", getString(R.string.business_id));
				currentMap.put("now_page", "0");
				currentMap.put("page_num", String.valueOf(count));
				fillData(1, currentMap);
			}else{
				//无网络
				classBeans = sqliteHelper.getInformationClass();//得到数据库中的分类列表
				if(sqliteHelper.getInformationList().size() > 0){
					show_noNetwork.setVisibility(View.GONE);
					adapter=new InformationListAdapter(getApplicationContext(), sqliteHelper.getInformationList());
					listView.setAdapter(adapter);
					stopProgressDialog();
				}else{
					show_noNetwork.setVisibility(View.VISIBLE);
					// No network and no cached list: the dialog opened at the top of this click is
					// closed here, 500 ms later.
					handler.sendEmptyMessage(0);
				}
			}
		}
	};
	
	/**
	 * Runs on the main thread. OPERATE_SUCCEED stores the fetched categories for offline use; what
	 * 0 closes the progress dialog after a 500 ms delay through a one-shot Timer that cancels
	 * itself.
	 */
	private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case Constant.OPERATE_SUCCEED:
					if(classBeans != null && !"".equals(classBeans) && classBeans.size() != 0){
						sqliteHelper.addInformationClass(classBeans);
					}
					break;
				case 0:
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
			            @Override  
			            public void run() {//延时的具体操作
			            	stopProgressDialog();
			            	timer.cancel();
			            }  
			        }, 500);
					break;
				}
			}
	};
		
	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Position 0 is skipped, and each later position p opens adapter item p - 1, so
			// position 3 opens the fourth item.
			if( position - 1 > -1){
				InformationBean informationBean = (InformationBean)adapter.getItem(position - 1);
				Intent in = new Intent(getApplicationContext(),InformationInfoActivity.class);
				in.putExtra("information_id", informationBean.getId());
				startActivity(in);
			}	
		}
	};

	/**
	 * 获取资讯分类列表
	 */
	private void getInforClassList(){
		// If the reply is empty or cannot be parsed, classBeans keeps its earlier value, and the
		// message is still sent, so handler saves whatever list is current.
		if(manager != null){
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					// The request URL is the server address resource joined with the path
					// resource.
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getInforClassList_url)), pram);
					if(res != null && !"".equals(res)){
						try {
							classBeans = Utils.analygetInforClassList(res,"getInforClassList");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
			 		msg.obj = classBeans;
			 		msg.what = Constant.OPERATE_SUCCEED;
			 		handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 本界面广播，实现点击分类的时候，进行联动处理
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.CLASS)) {
				startProgressDialog();
				// Only type "1" is handled as a category choice; it restarts paging at page 0 with
				// the first-load tag 1.
				if("1".equals(intent.getStringExtra("type"))){//分类广播
					String id = intent.getStringExtra("id");
					// A new map drops any earlier class filter, and "class" is only added for a
					// non-empty id. Refresh and load-more reuse this map, so they keep the chosen
					// class; load-more pages it from its first page.
					currentMap = new HashMap<String, String>();
					if(isNetworkConnected(getApplicationContext())){
						offset = 0;
						currentMap.put("platform_id", getString(R.string.platform_id));
						currentMap.put("business_id", getString(R.string.business_id));
						currentMap.put("now_page", "0");
						if(!"".equals(id) && id != null){
							currentMap.put("class", id);
						}
						currentMap.put("page_num", String.valueOf(count));
						fillData(1, currentMap);
					}else{
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
	 			}
			}
		}
	};
	
	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		// Listens only for Constant.CLASS; onDestroy must unregister this same receiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.CLASS);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this no category broadcast reaches the destroyed activity.
		unregisterReceiver(mBroadcastReceiver);
		manager = null;
	}
	
	/**
	 * 资讯信息列表数据请求
	 */
	private void fillData(final int tag,final Map<String, String> map){
		// The pool thread gets its own copy, so a later request's parameters do not change it.
		final Map<String, String> pram = new HashMap<String, String>(map);
		// Any exception or failed parse leaves the list null, but a message is still sent, so
		// mhandler can stop the dialog or indicators and show the empty state. The tag travels in
		// arg1.
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				List<InformationBean> informationBeans  = null;
				try {
					HttpUtil httpUtil=new HttpUtil();
					String res=httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.dynamic_list_url)), pram);
					if(res != null && !"".equals(res)){
						try {
							informationBeans = Utils.analyInformationList(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message=mhandler.obtainMessage();
				message.what=100;
				message.arg1 = tag;
				message.obj=informationBeans;
				mhandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onRefresh() {
		// Refresh asks for page 0 with tag 2; offline it only stops the refresh indicator and
		// shows a toast.
		if(isNetworkConnected(getApplicationContext())){
			offset = 0;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(0));
			currentMap.put("page_num", String.valueOf(count));
			fillData(2, currentMap);
		}else{
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}
	
	/**
	 * 上提加载更多
	 */
	@Override
	public void onLoadMore() {
		if(isNetworkConnected(getApplicationContext())){
			// The page index is raised before the request, so the first load-more asks for
			// now_page 1 after the first page 0; a load-more that brings nothing lowers it again.
			offset++;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", ""+offset);
			currentMap.put("page_num", ""+count);
			fillData(3, currentMap);
		}else{
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}
	
	/**
	 * 上拉，下拉加载到数据结束的调用方法
	 */
	private void onLoad() {
		// Stops both indicators. The refresh label uses the time saved under key "3": if it is
		// older than 180 s (180*1000 ms) the label shows that time, else "刚刚". With a save 100 s
		// ago the label is "刚刚"; 200 s ago it shows the saved time. The current time is then saved
		// for the next call.
		listView.stopRefresh();
		listView.stopLoadMore();
		//加载结束后的数据
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(), "3");
		long nowTime = System.currentTimeMillis();
		if((nowTime - time) > 180*1000){
			listView.setRefreshTime(StringUtil.pareHMSData(time));
		}else{
			listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(), System.currentTimeMillis(), "3");
	}

	/**
	 * 数据处理
	 */
	Handler mhandler=new Handler(){
		// Non-empty pages with tag 1 or 2 replace the adapter; tag 3 appends to the existing
		// adapter. Example: the first load asks for page 0, a load-more raises offset to 1 and
		// appends ten items, and a second load-more that returns nothing puts offset back to 1.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 100:
					int tag = msg.arg1;
					List<InformationBean> result = (List<InformationBean>)msg.obj;
					if(result != null && result.size() != 0){
						show_noData.setVisibility(View.GONE);
						llay_version_id.setVisibility(View.VISIBLE);
						tempinformationBeans = result;
						if(tag == 2){///刷新数据
							adapter=new InformationListAdapter(getApplicationContext(), result);
							listView.setAdapter(adapter);
	        				onLoad();
						}else if(tag == 1){//填充数据
							adapter=new InformationListAdapter(getApplicationContext(), result);
							listView.setAdapter(adapter);
	        				stopProgressDialog();
	        				onLoad();
						}else if(tag == 3 && adapter != null){//加载数据
							adapter.setMoreMerchantInfo(result);
							adapter.notifyDataSetChanged();
	        				onLoad();
						}
						// Only first pages (tags 1 and 2) are written to the database, so an
						// offline start shows the most recent first page.
						if(tag != 3){
							try {
								sqliteHelper.addInformationList(result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						if(tag == 2){//刷新数据
							showToast(getString(R.string.goods_not_data));
	        				onLoad();
						}else if(tag == 3){//加载数据
							// The page brought nothing, so the next load-more asks for it again.
							offset--;
							showToast(getString(R.string.goods_not_more_data));
	        				onLoad();
						}else{//当第一次进入界面的时候，没有数据，那就显示无数据的界面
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down leaves through exitSystem; every other key takes the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
