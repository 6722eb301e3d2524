/*
 * Registers a phone number and a password. The button checks the network and a non-empty phone,
 * register reads the inputs on the main thread, and a pool task posts them. The handler closes the
 * dialog and finishes on success; on failure the screen stays open so the inputs can be corrected.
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
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * <p>注册界面</p>: a phone and a password; the phone then logs in.
 */
public class RegisterActivity extends StsActivity {
	private EditText tel;
	private EditText pwd;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.register);
		((TextView) findViewById(R.id.page_title)).setText(R.string.register_title);
		ImageView back = (ImageView) findViewById(R.id.back_img_id);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tel = (EditText) findViewById(R.id.register_tel);
		pwd = (EditText) findViewById(R.id.register_pwd);
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked first, so offline input shows only the network toast. The
				// phone is not trimmed, so spaces pass, and the password is not checked here.
				if (!isNetworkConnected(getApplicationContext())) {
					showToast(getString(R.string.net_work_not_use));
				} else if ("".equals(tel.getText().toString())) {
					showToast(getString(R.string.username_not_null));
				} else {
					register();
				}
			}
		});
	}

	private void register() {
		startProgressDialog();
		// Read before the task starts, so the pool thread gets plain strings and never touches the
		// views.
		final String phone = tel.getText().toString();
		final String password = pwd.getText().toString();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("tel", phone);
				pram.put("pwd", password);
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.register_url)), pram);
				String callback = null;
				if (res != null && !"".equals(res)) {
					try {
						callback = Utils.analyCheck(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A null callback (no answer or a parse failure) still reaches the handler and
				// counts as a failure.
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
				// Only the string "1" counts as success.
				if ("1".equals(msg.obj)) {
					showToast(getString(R.string.register_succeed));
					finish();
				} else {
					showToast(getString(R.string.register_fial));
				}
			}
		}
	};
}
