package com.renrorio.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/*****************************************************
 * 
 * 
 * 评论模块
 * 
 ******************************************************/
public class SendCommentActivity extends StsActivity {

	/**
	 * Views are bound in init(), which onCreate runs after setContentView, so they are null before
	 * that point.
	 */
	LinearLayout indus_backivid;
	ImageView back_img_id;
	TextView page_title;
	TextView send;

	private EditText contentEdt; // 输入框

	String content;
	String gid;
	String infoId;
	String memberId;
	/**
	 * This field hides the package-level callback in StsActivity. Each request clears it first, so
	 * it stays null when a reply is empty, null or fails to parse; the handler reads it rather
	 * than msg.obj.
	 */
	private String callback = "";
	TextView show_count; // 显示输入字数
	int maxContent = 40;

	private ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.send_comment);
		// Must run before init() and initview(). A missing "gid" or "infoId" extra leaves the
		// field null, and that null is later put into the request map.
		getIntentData();
		init();
		initview();

	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		send = (TextView) findViewById(R.id.send);
		send.setVisibility(View.VISIBLE);
		page_title.setText(R.string.send_comment_title);
		contentEdt = (EditText) findViewById(R.id.editText_write_comment);
		show_count = (TextView) findViewById(R.id.show_count);

		back_img_id.setOnClickListener(backOnClickListener);
		setEvent();
	}

	// 获取传递过来的信息
	private void getIntentData() {
		Intent in = getIntent();
		if (in.hasExtra("gid")) {
			gid = in.getStringExtra("gid");
		}
		if (in.hasExtra("infoId")) {
			infoId = in.getStringExtra("infoId");
		}

	}

	private void initview() {
		back_img_id.setVisibility(View.VISIBLE);
		page_title.setVisibility(View.VISIBLE);
	}

	private void setEvent() {
		revampSoftKeyboardButton();// Enter 发送评论
		// Holds the text present at setup. After that the text watcher refreshes it on every edit,
		// and checkInfo() reads it.
		content = contentEdt.getText().toString();
		contentEdt.addTextChangedListener(editCommentTextWatcherListener);
		send.setOnClickListener(sendOnClickListener);
	}

	/**
	 * 重写 输入框键盘enter键
	 */
	private void revampSoftKeyboardButton() {
		contentEdt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP sends once per Enter press, not once for down and again
				// for up. Returning false leaves the key unconsumed.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					colseKey();
					checkInfo();
				}
				return false;
			}
		});
	}

	/**
	 * 返回上一页
	 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	/**
	 * 发送评论
	 */
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			checkInfo();
		}
	};

	/**
	 * 校验评论信息 是否为 空
	 * 
	 */
	private void checkInfo() {
		// 判断评论信息
		if ("".equals(content) || TextUtils.isEmpty(content)) {
			// A null or empty comment shows a toast and sends no request.
			showToast(getString(R.string.leave_msg_first));
		} else {
			if (isNetworkConnected(getApplicationContext())) {// 判断网络是否已连接
				// The dialog opened here is dismissed only by the handler's message 11.
				startProgressDialog();
				send();
			} else {
				showToast(getString(R.string.net_work_not_use));
			}
		}
	}

	/**
	 * 关闭键盘
	 */
	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
	}

	/**
	 * 输入字数检测
	 */
	private TextWatcher editCommentTextWatcherListener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			content = contentEdt.getText().toString();
			show_count.setText("" + content.length() + "/" + maxContent);

			show_count.setTextColor(Color.BLACK);
			// Past maxContent (40) characters the text is cut to its first 40, with the cursor at its
			// end. The setText call re-enters this watcher with 40 characters, which is not past the
			// limit, so it does not repeat.
			if (contentEdt.length() > maxContent) {
				String str = content.substring(0, maxContent);
				contentEdt.setText(str);
				contentEdt.setSelection(str.length());
				show_count.setText("" + maxContent + "/" + maxContent);
				show_count.setTextColor(Color.RED);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 评论发送
	 * 
	 * 
	 */
	private void send() {

		// The request runs on a pool thread. The text is read here and the result goes back
		// through the handler, so the UI is only touched on the main thread.
		final String text = contentEdt.getText().toString();
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				callback = null;
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());// 用户名id
				pram.put("type", "2");
				pram.put("type_id", gid); // id
				pram.put("infoId", infoId); // id
				pram.put("content", text);
				pram.put("name", SharePerfenceUtil.getUserInfo(getApplicationContext()).getName());// 用户名称

				String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.comment_url), pram);
				Log.i("wowo", "call" + res);

				if (res != null) {
					try {
						if (!"".equals(res)) {
							callback = Utils.analyCheck(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The message is sent on every path, including failures, so the progress dialog is
				// always dismissed.
				Message msg = Message.obtain();
				msg.obj = callback;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 
	 * 跳转到我的订单页面
	 */
	private void jump() {
		Intent it = new Intent();
		it.setClass(getApplicationContext(), MyOrderActivity.class);
		startActivity(it);
		// Closing this page means Back from the order list does not return to the comment form.
		finish();
	}

	/**
	 * handler 处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11:
				// "1" means success; anything else, no answer included, is a failure.
				if ("1".equals(callback)) {
					showToast(getString(R.string.comment_success));
					jump();
				} else {
					showToast(getString(R.string.comment_fals));
				}
				stopProgressDialog();
				break;

			default:
				break;
			}
		}
	};
}
