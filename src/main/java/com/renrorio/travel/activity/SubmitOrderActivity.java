/*
 * Shows the order confirmation screen for the items cached in Constant.cacheOrderlist, resolves a
 * delivery address, and posts the order to the server. onCreate reads the intent extras, binds
 * views, prefills the phone number and registers a broadcast receiver that adds to the shown
 * total. onResume uses a passed address id, hides the address rows for claim "2", or fetches the
 * default address. Network calls run on ThreadPoolManager tasks and return through the handler:
 * what 11 for the address and what 12 for the order, which leads to pay(PayBean). The static
 * addressList and totalPrice, Constant.cacheOrderlist and the MyShopCarActivity flags are state
 * shared outside this instance.
 */
package com.renrorio.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.SubmitOrderAdapter;
import com.renrorio.travel.beans.Address;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.beans.PayBean;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends StsActivity implements View.OnClickListener{
	ListView submitorder_lv_id;
	ImageView back_img_id;
	TextView page_title,address_info;
	TextView submitorder_totalprice;
	LinearLayout pay;
	RelativeLayout add_address;
	RelativeLayout show_address;
	SubmitOrderAdapter adapter;
	List<Order> list = new ArrayList<Order>();
	EditText tel;
	/**
	 * Static, so it is shared by every instance; onResume swaps in an empty list before each
	 * default-address fetch.
	 */
	static List<Address> addressList;
	JSONArray js = new JSONArray();
	/**
	 * Static running total. getIntentData sets it to 0.0, then to the intent value, and the
	 * receiver adds to it.
	 */
	static Double totalPrice;
	TextView show_postage;
	/**
	 * id is the address id sent with a delivery order. If it is null or empty, no address is
	 * chosen and the pay click is refused.
	 */
	String id,info,claim,fromCart,out_trade_no;
	String usertel;
	ThreadPoolManager manager;
	Order backOrder;
	String callback,result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_submitorder);
		// Order matters: getIntentData must set totalPrice before findViewById formats it, and
		// views must be bound before setEvent and initlistener touch them.
		getIntentData();
		findViewById();
		setEvent();
		registerBoradcastReceiver();
		initlistener();
		
	}
	

	/**
	 * Registered on every create and unregistered in onDestroy, so each instance listens for
	 * Constant.SUBMITORDER_UPDATE only while alive.
	 */
	public  void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.SUBMITORDER_UPDATE);
		//注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	private void initlistener(){
		this.back_img_id.setOnClickListener(this);
		this.pay.setOnClickListener(this);
		this.add_address.setOnClickListener(this);
		this.show_address.setOnClickListener(this);
	}
	
	private void findViewById(){
		submitorder_lv_id = (ListView) this.findViewById(R.id.submitorder_lv_id);
		back_img_id = (ImageView) this.findViewById(R.id.back_img_id);
		page_title = (TextView) this.findViewById(R.id.page_title);
		submitorder_totalprice = (TextView) this.findViewById(R.id.totalPrice);
		pay = (LinearLayout) this.findViewById(R.id.pay);
		add_address = (RelativeLayout) this.findViewById(R.id.add_address);
		show_address = (RelativeLayout) this.findViewById(R.id.show_address);
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		page_title.setText(R.string.submitorder_title);
		address_info = (TextView) this.findViewById(R.id.address_info);
		// Shows the intent total only until setEvent calls showTotalPrice, which overwrites it
		// with the sum from the cache.
		submitorder_totalprice.setText(""+subTwoNum(totalPrice));
		show_postage = (TextView) this.findViewById(R.id.show_postage);
	}
	
	private void setEvent(){
		showTotalPrice();
		// list is the same reference as the cache. The adapter is only created when there is at
		// least one order.
		list = Constant.cacheOrderlist;
		if(list != null && list.size()>0){
			adapter = new SubmitOrderAdapter(SubmitOrderActivity.this, list);
			submitorder_lv_id.setAdapter(adapter);
		}
		
		tel = (EditText) this.findViewById(R.id.tel);
		// Prefills the editable phone field from the stored user. The field's value is read again
		// on each pay click.
		usertel = SharePerfenceUtil.getUserInfo(getApplicationContext()).getTel();
		if(usertel != null && !"".equals(usertel)){
			tel.setText(usertel);
		}else{
			tel.setText("");
		}
		
	}
	
	private void getDefAddress(){
		if(manager !=null){
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>(); 
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					// def=1 asks the address endpoint for the default address only.
					pram.put("def", "1");
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.getAddressList_url)), pram);
					Log.i("wowo", "b"+res);
					// On a null, empty or unparsable reply, addressList keeps the empty list that
					// onResume set, so the handler shows the add-address row.
					if(res != null){
						try {
							if(!"".equals(res)){
								addressList = Utils.analyAddress(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = addressList;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			// Runs on first show and on each return from MyAddressActivity. For example, after
			// result 601 clears id (and claim is not "2"), this falls to the last branch and
			// refetches the default address.
			if(claim != null && "2".equals(claim)){
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.GONE);
			}else if(id != null && !"".equals(id)){
				add_address.setVisibility(View.GONE);
				show_address.setVisibility(View.VISIBLE);
				address_info.setText(""+info);
			}else{
				addressList = new ArrayList<Address>();
				getDefAddress();
			}
	}
	/**
	 * Appends one object per item (e_uid, gid, number) for every nested order list. It appends to
	 * the js field, which the handler replaces after each reply, so a retry does not send the same
	 * items twice.
	 */
	private void setJS(){
		List<Order> orderlist = Constant.cacheOrderlist;
		Log.i("wowo", "si"+orderlist.size());
		for(int i=0;i<orderlist.size();i++){
			List<Order> itemOrderlist = orderlist.get(i).getOrderList();
			if(itemOrderlist.size() > 0){
				for(int j=0;j<itemOrderlist.size();j++){
					JSONObject jso = new JSONObject();
					Double price = Double.parseDouble(itemOrderlist.get(j).getPrice());
					try {
						jso.put("e_uid", itemOrderlist.get(j).getE_uid());
						jso.put("gid", itemOrderlist.get(j).getGid());
						jso.put("number", itemOrderlist.get(j).getCount());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					js.put(jso);	
				}
			}
			
		}
	}
	
	private void submitOrderInfo(){
		setJS();//生成js
		// Stops a second pay click while a request is in flight; handler case 12 sets it back to
		// true.
		canclick = false;
		startProgressDialog();
		manager.addTask(new Runnable() {
			
			@Override
			public void run() {
				// Clears any earlier result, so a failed request reaches the handler as null and
				// shows the failure toast.
				backOrder = null;
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>(); 
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
				pram.put("fromCart", fromCart);
				pram.put("orderInfo", js.toString());
				// The mapping is reversed on the wire: intent claim "2" (self pickup) is sent as
				// "1" with no address, and anything else is sent as "2" plus the address id.
				if(claim != null && claim.equals("2")){
					pram.put("claim", "1");//自提
				}else{
					pram.put("claim", "2");
					pram.put("address", id);
				}
				pram.put("tel", usertel);
				String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.submitOrder_url)), pram);
				if(res != null){
					try {
						if(!"".equals(res)){
							backOrder = Utils.analySubmitOrder(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = backOrder;
				msg.what = 12;
				handler.sendMessage(msg);
			}
		});
		
	}
	
	private void getIntentData(){
		// Reset first so that an intent without totalPrice does not inherit the value left by an
		// earlier instance.
		totalPrice = 0.0;
		Intent in = getIntent();
		if(in.hasExtra("id")){
			id = in.getStringExtra("id");
		}if(in.hasExtra("totalPrice")){
			totalPrice = getIntent().getDoubleExtra("totalPrice", 0.0);
		}if(in.hasExtra("info")){
			info = getIntent().getStringExtra("info");
		}if(in.hasExtra("fromCart")){
			fromCart = getIntent().getStringExtra("fromCart");
		}if(in.hasExtra("claim")){
			claim = getIntent().getStringExtra("claim");
		}
		
	}
	
	@Override
	protected void onDestroy() {
		try {
			if(adapter != null){
				// Wrapped so that an exception here cannot stop super.onDestroy and the receiver
				// unregistration that follow.
				adapter.unregist();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		//广播注销
		unregisterReceiver(mBroadcastReceiver);
		try {
			// Clears the cart screen's static selection state when this screen goes away.
			MyShopCarActivity.flag = false;
			MyShopCarActivity.isSelect = false;
			MyShopCarActivity.isAllSelect = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager = null;
	}
	private void showTotalPrice(){
		// This local shadows the static totalPrice, so only the display changes, not the running
		// total the receiver adds to.
		Double totalPrice = 0.0;
		for(int i=0;i<Constant.cacheOrderlist.size();i++){
			if(Constant.cacheOrderlist.get(i) != null){
				if(Constant.cacheOrderlist.get(i).getTotalPrice() != null && !"".equals(Constant.cacheOrderlist.get(i).getTotalPrice())){
					Double price = Double.parseDouble(Constant.cacheOrderlist.get(i).getTotalPrice());
					totalPrice = totalPrice + price;
				}
				
			}if(Constant.cacheOrderlist.get(i) != null && Constant.cacheOrderlist.get(i).getFreight() != null){
				try {
					// Freight accumulates into the yunfei field. Bad numbers are skipped. This
					// method runs once per instance, from setEvent.
					yunfei += Double.valueOf(Constant.cacheOrderlist.get(i).getFreight());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Example: order totals 20 and 15 with freight 6 show subTwoNum(41.0) followed by the
		// freight note for 6.
		if(yunfei > 0){
			submitorder_totalprice.setText(subTwoNum(totalPrice+yunfei)+"(运费："+subTwoNum(yunfei)+")");
		}else{
			submitorder_totalprice.setText(""+subTwoNum(totalPrice));
		}
	}
		
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11://获取地址回调
				// Takes the first entry as the address. Its four parts joined by spaces become the
				// shown info, and its id is used for submit.
				addressList = (ArrayList<Address>) msg.obj;
				if(addressList != null && addressList.size() >0){
					info = addressList.get(0).getContact()+"   "+addressList.get(0).getTel()+"   "+addressList.get(0).getArea()+"   "+addressList.get(0).getAddress();
					id = addressList.get(0).getId();
					address_info.setText(""+info);
					add_address.setVisibility(View.GONE);
					show_address.setVisibility(View.VISIBLE);
				}else{
					add_address.setVisibility(View.VISIBLE);
					show_address.setVisibility(View.GONE);
				}
				stopProgressDialog();
				break;
			case 12://提交订单回调
				canclick = true;
				stopProgressDialog();
				js =  new JSONArray();
				// Reads the backOrder field set by the worker. State "1" is success; any other
				// state gives the same failure toast.
				if(!"".equals(backOrder) && null != backOrder){
					if("1".equals(backOrder.getState())){
						showToast(getString(R.string.do_succeed));
						if(isNetworkConnected(getApplicationContext())){
							// A PayBean is built only when both the total and the order number are
							// non-empty. It takes the server's name, or else the first cached
							// order's name. If the cache is empty, no payment starts.
							if(!"".equals(backOrder.getTotalPrice()) && !"".equals(backOrder.getOrderNum())){
								PayBean payBean  = null;
								if(!"".equals(backOrder.getName()) && backOrder.getName() != null){
									payBean = new PayBean(backOrder.getName(), backOrder.getTotalPrice(), backOrder.getOrderNum());
								}else{
									if(Constant.cacheOrderlist.size() != 0){
										payBean = new PayBean(Constant.cacheOrderlist.get(0).getName(), backOrder.getTotalPrice(), backOrder.getOrderNum());
									}
								}
								if(payBean != null){
									pay(payBean);
								}
							}else{
								showToast(getString(R.string.order_wrong));
							}
						}else{
							showToast(getString(R.string.net_work_not_use));
						}
					}else if("2".equals(backOrder.getState())){
						showToast(getString(R.string.do_fial));
					}else{
						showToast(getString(R.string.do_fial));
					}
				}else{
					showToast(getString(R.string.do_fial));
				}
				break;
			}
		}
	};
	
	 //最后返回来的广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.SUBMITORDER_UPDATE)) {
				String type = intent.getStringExtra("type");
				if("1".equals(type)){
					String tempprice = intent.getStringExtra("money");
					// For type "1", money is added to the static total. For example, 20.0 plus "5"
					// gives 25.0, and the shown text adds yunfei when it is positive.
					totalPrice = totalPrice + Double.parseDouble(String.valueOf(tempprice));
					if(yunfei > 0){
						submitorder_totalprice.setText(subTwoNum(totalPrice+yunfei)+"(运费："+subTwoNum(yunfei)+")");
					}else{
						submitorder_totalprice.setText(""+subTwoNum(totalPrice));
					}
				}else if("2".equals(type)){
					
				}
			}
		}
	};
	//跳转商品详细
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int pontion, long rowId) {
			Intent intent = new Intent(SubmitOrderActivity.this, GoodsInfoActivity.class);
			if(isNetworkConnected(getApplicationContext())){
				if(list != null && list.size()>pontion){
					intent.putExtra("goodsid", list.get(pontion).getId());
					startActivity(intent);
				}
			}else{
				showToast(getString(R.string.net_work_not_use));
			}
		}
	};
	@Override
	protected void onStop() {
		super.onStop();
	};
	/**
	 * Freight total summed by showTotalPrice and added to every displayed total.
	 */
	double yunfei = 0.0;
	/*添加地址，支付*/
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.add_address:
		case R.id.show_address:
			//订单缓存
			Constant.cacheOrderlist = list;
			it.setClass(getApplicationContext(), MyAddressActivity.class);
			it.putExtra("fromsubmit", "1");
			startActivityForResult(it, 100);
			break;
		case R.id.pay:
			if(canclick){
				usertel = tel.getText().toString();
				if(!TextUtils.isEmpty(tel.getText())){
					// Accepts 11 digits: a 1, then 3, 4, 5 or 8, then nine digits. For example,
					// 13812345678 passes and 12812345678 fails.
					Pattern p=Pattern.compile("^[1][3458]\\d{9}$");
			        Matcher m=p.matcher(usertel); 
			        if(m.find()){
			        	if(claim != null && "2".equals(claim)){
							//是自提的
							submitOrderInfo();
						}else{
							// Delivery orders need shown address text that is neither placeholder
							// string and a non-empty id.
							if(!TextUtils.isEmpty(address_info.getText()) && !address_info.getText().toString().equals("添加地址") && !address_info.getText().toString().equals("添加收货地址信息") && id != null && !id.equals("")){
								submitOrderInfo();
							}else{
								showToast("请填写收货地址");
							}
						}
			        }else{
			        	showToast("请输入正确的手机号码");
			        }
				}else{
					showToast("请填写手机号码");
				}
			}
			break;
		case R.id.back_img_id:
			finish();
			break;
		}  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//是选择地址回来的
		if(resultCode == 600){
			//获取地址数据
			if(data != null){
				// Result 600 carries the picked address. The id and the info text are each updated
				// only if present, and onResume then shows them.
				if(data.hasExtra("id")){
					id = data.getStringExtra("id");
				}if(data.hasExtra("info")){
					info = data.getStringExtra("info");
					if(address_info != null){
						address_info.setText(""+info);
					}
				}
			}
		}else if(resultCode == 601){
			// Result 601 clears the id, so onResume fetches the default address again.
			id = "";
		}
		
	}
	/**
	 * True when no submit request is pending.
	 */
	boolean canclick = true;
	
}
