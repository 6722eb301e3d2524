/*
 * Collects a contact, phone, area and detailed address, checks them on the main thread, then posts
 * them to the address service on a pool thread and reports back through a handler. save builds the
 * request while still on the main thread, and the pool task does the post and parses the answer.
 * The handler is created on the main thread; it closes the progress dialog and either finishes the
 * screen or shows the failure.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 添加收货地址. Extra type "1" adds a plain address; "2" comes from the order screen, where the
 * new address becomes the default that the order then shows.
 */
public class AddAddressActivity extends StsActivity {
	/**
	 * The four inputs that save checks and sends, in the order the empty check walks them.
	 */
	EditText contact, tel, area, address;
	/**
	 * The "type" extra; only the value "2" changes the request.
	 */
	String type;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_add_address);
		type = getIntent().getStringExtra("type");
		((TextView) findViewById(R.id.page_title)).setText(R.string.add_address_title);
		ImageView back = (ImageView) findViewById(R.id.back_img_id);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contact = (EditText) findViewById(R.id.add_contact);
		tel = (EditText) findViewById(R.id.add_tel);
		area = (EditText) findViewById(R.id.add_area);
		address = (EditText) findViewById(R.id.add_address_detail);
		findViewById(R.id.add_address_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Each field is trimmed before the empty check and before sending, so an all-space field
	 * counts as empty. The first empty field stops save with one toast, before any network check,
	 * dialog or request.
	 */
	private void save() {
		for (EditText field : new EditText[] { contact, tel, area, address }) {
			if ("".equals(field.getText().toString().trim())) {
				showToast(getString(R.string.address_field_empty));
				return;
			}
		}
		if (!isNetworkConnected(getApplicationContext())) {
			showToast(getString(R.string.net_work_not_use));
			return;
		}
		startProgressDialog();
		final Map<String, String> pram = new HashMap<String, String>();
		pram.put("platform_id", getString(R.string.platform_id));
		pram.put("business_id", getString(R.string.business_id));
		pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
		pram.put("contact", contact.getText().toString().trim());
		pram.put("tel", tel.getText().toString().trim());
		pram.put("area", area.getText().toString().trim());
		pram.put("address", address.getText().toString().trim());
		// Type "2" sends def "1"; anything else, a missing extra included, sends "0".
		pram.put("def", "2".equals(type) ? "1" : "0");
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.addAddress_url)), pram);
				String callback = null;
				if (res != null && !"".equals(res)) {
					try {
						callback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent even when the answer is empty or fails to parse (callback stays null), so
				// the handler always gets the message that closes the dialog.
				Message.obtain(handler, Constant.OPERATE_SUCCEED, callback).sendToTarget();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.OPERATE_SUCCEED) {
				stopProgressDialog();
				// Only the string "1" counts as success. A null from an empty or unparsable answer
				// takes the failure toast, and the screen stays open for another try.
				if ("1".equals(msg.obj)) {
					showToast(getString(R.string.address_saved));
					finish();
				} else {
					showToast(getString(R.string.address_do_fial));
				}
			}
		}
	};
}
