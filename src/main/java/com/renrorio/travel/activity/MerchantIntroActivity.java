/*
 * Fetches one merchant's details by the merchant_id extra on a pool thread and shows only its
 * introduction text. The request runs once, from onCreate. The handler is bound to the main thread
 * and fills the text view when an answer arrives.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.MerchantInfoBean;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 商铺介绍 tab of the merchant screen (extra merchant_id).
 */
public class MerchantIntroActivity extends StsActivity {
	TextView intro;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_merchant_intro);
		intro = (TextView) findViewById(R.id.merchant_intro_text);
		// Without a network nothing is requested and no message is shown; the text stays as the
		// layout left it.
		if (isNetworkConnected(getApplicationContext())) {
			getNetData(getIntent().getStringExtra("merchant_id"));
		}
	}

	private void getNetData(final String merchantId) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("id", merchantId);
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.subbranch_info_url)), pram);
				MerchantInfoBean bean = null;
				if (res != null && !"".equals(res)) {
					try {
						bean = Utils.analyMerchantInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A null bean (empty answer or parse failure) is still sent; the handler skips it.
				Message.obtain(handler, Constant.OPERATE_SUCCEED, bean).sendToTarget();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.OPERATE_SUCCEED && msg.obj != null) {
				// Four leading spaces indent the first line of the introduction.
				intro.setText("    " + ((MerchantInfoBean) msg.obj).getIntro());
			}
		}
	};
}
