/*
 * Lists the user's saved addresses. On each resume, or a tap on the retry text, getAddressList
 * posts the platform, business and user id from a pool thread and sends the parsed list to the
 * handler as message 11. The handler builds the adapter or shows the no-data panel. A broadcast
 * with action ADDRESS_DEL lets other screens remove a row by position or rebuild the adapter in
 * another mode. When started with a "fromsubmit" extra the page works as a picker: tapping a row
 * returns its id and a summary with result 600, and leaving by back sets 601.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.MyAddressAdapter;
import com.renrorio.travel.beans.Address;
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

public class MyAddressActivity extends StsActivity implements OnClickListener {
	List<Address> addressList=new ArrayList<Address>();
	ImageView back_img_id, addAddress;
	TextView page_title,s_button_ids;
	MyAddressAdapter adapter;
	ListView myaddress_lv_id;
	RelativeLayout show_noData, show_noNetwork;
    TextView update_data;
	String total, callback;
	ThreadPoolManager manager;
	Boolean isUpdate=true;
	/**
	 * Runs on the main thread. Message 11 carries the list fetched by getAddressList; a null or
	 * empty list shows the no-data panel and no rows, and the progress dialog closes in both cases.
	 * Message 0 closes the dialog 500 ms later, from the Timer's own thread, which then ends.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				addressList=(ArrayList<Address>) msg.obj;
				if (addressList != null && addressList.size()>0) {
					show_noData.setVisibility(View.GONE);
					showAdapter("");
				}else{
					show_noData.setVisibility(View.VISIBLE);
					myaddress_lv_id.setAdapter(null);
				}
				stopProgressDialog();
			}else if(msg.what==0){
				final Timer timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
			    }, 500);
			}
		}
	};
	/**
	 * Becomes true whenever the "fromsubmit" extra is present, whatever its value; row taps and
	 * the back result depend on it.
	 */
	boolean fromsubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before onResume can call getAddressList, which queues its request on this pool.
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_myaddress);
		getIntentData();
		// Registered in onCreate and unregistered in onDestroy, so delete broadcasts are still
		// handled while the page sits stopped behind another screen.
		registerBoradcastReceiver();
		findViewById();
		initview();
		initlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the page, for example after AddAddressActivity closes, so the
		// list is reloaded each time; offline, the add button is disabled and the list already
		// shown stays.
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			addAddress.setEnabled(true);
			startProgressDialog();
			getAddressList();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			addAddress.setEnabled(false);
		}
	}

	private void getIntentData() {
		fromsubmit = false;
		if (getIntent().hasExtra("fromsubmit")) {
			fromsubmit = true;
		}
	}

	private void initlistener() {
		back_img_id.setOnClickListener(this);
		addAddress.setOnClickListener(this);
		update_data.setOnClickListener(this);
	}

	private void showAdapter(String str) {
		// Each call builds a new adapter over the current addressList, the list view, the stored
		// user id and a mode string: "" after a load, "1" after a row removal or a type "2"
		// broadcast.
		adapter = new MyAddressAdapter(this, addressList, myaddress_lv_id,
				SharePerfenceUtil.getUserInfo(getApplicationContext()).getId(),
				str);
		myaddress_lv_id.setAdapter(adapter);
	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
		addAddress.setVisibility(View.VISIBLE);
		addAddress.setImageResource(R.drawable.add_address_btn);
		page_title.setText(R.string.address_title);
		myaddress_lv_id.setOnItemClickListener(listViewOnItemClickListener);
	}

	private void findViewById() {
		myaddress_lv_id = (ListView) findViewById(R.id.myaddress_lv_id);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		addAddress = (ImageView) findViewById(R.id.search_img_id);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_data:
			// The dialog opens before the network check, so the offline branch closes it through
			// message 0 about 500 ms later.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				addAddress.setEnabled(true);
				getAddressList();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
				addAddress.setEnabled(false);
			}
			break;
		case R.id.back_img_id:
			if (fromsubmit) {
				// Result 601 is set only in picker mode; a picked row instead returns 600 with
				// data, so the caller can tell the two apart.
				setResult(601);
			}
			finish();
			break;
		case R.id.search_img_id:
			Intent intent = new Intent();
			// The add screen gets type "2" in picker mode and "1" otherwise.
			if (fromsubmit) {
				intent.putExtra("type", "2");
			} else {
				intent.putExtra("type", "1");
			}
			intent.setClass(getApplicationContext(), AddAddressActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager=null;
		unregisterReceiver(mBroadcastReceiver);
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.ADDRESS_DEL);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.ADDRESS_DEL)) {
				String type = intent.getStringExtra("type");
				// For type "1" the "id" extra is read as a list position, not an address id: "2"
				// removes the third row. A non-number gives -1, and that or an out-of-range value
				// leaves the list unchanged. An empty list shows a toast instead.
				if ("1".equals(type)) {
					String id = intent.getStringExtra("id");
					if (addressList != null && addressList.size() > 0) {
						int index = parseIndex(id);
						if (index >= 0 && index < addressList.size()) {
							addressList.remove(index);
							showAdapter("1");
						}
					} else {
						showToast(getString(R.string.not_address_data));
					}
				} else if ("2".equals(type)) {
					showAdapter("1");
				} else if ("3".equals(type)) {
					showAdapter("");
				}
			}
		}
	};

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
	 * both come back as -1.
	 */
	private static int parseIndex(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (fromsubmit) {
				setResult(601);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getAddressList() {
		// The list is replaced before the task runs. A failed request or a reply that cannot be
		// parsed still posts this empty list, and the page shows the no-data panel.
		addressList = new ArrayList<Address>();
		manager.addTask(new Runnable() {
            public void run() { 
            	HttpUtil httpUtil=new HttpUtil();
    			Map<String, String> pram=new HashMap<String, String>();
    			pram.put("platform_id",getString(R.string.platform_id));
    			pram.put("business_id", getString(R.string.business_id));
    			pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
    			// The request URL is the ip string resource with the address-list path appended.
    			String res=httpUtil.doPost(getString(R.string.ip).
    				concat(getString(R.string.getAddressList_url)), pram);	
    			if(res!=null&&!"".equals(res)){
    					try {
    						// If parsing throws, the assignment never happens and addressList
    						// keeps the empty list made above.
    						addressList=Utils.analyAddress(res);
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}	
    			}
    			Message msg=Message.obtain();
    			// The list built on the pool thread travels in msg.obj; the handler then assigns
    			// it to addressList again on the main thread before using it.
    			msg.obj=addressList;
    			msg.what=11;
    			handler.sendMessage(msg);
            } });
	}

	private OnItemClickListener listViewOnItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int pontion,
				long arg3) {
			// Taps do nothing outside picker mode. In picker mode the summary joins contact,
			// phone, area and address, separated by three spaces each.
			if (fromsubmit) {
				Intent intent = new Intent();
				intent.putExtra("id", addressList.get(pontion).getId());
				intent.putExtra("info", addressList.get(pontion).getContact()
						+ "   " + addressList.get(pontion).getTel() + "   "
						+ addressList.get(pontion).getArea() + "   "
						+ addressList.get(pontion).getAddress());
				setResult(600, intent);
				finish();
			}
		}
	};

}
