/*
 * Base activity that the app's screens extend. On create it registers itself with the application
 * object, and it unregisters on destroy. It also supplies shared helpers: a network check,
 * two-decimal rounding, toasts, one reusable progress dialog, popup windows, an exit prompt,
 * double-press exit, a background delete-collect request and a hand-off to PayUtil. Background
 * work goes through the ThreadPoolManager set in onCreate, and results reach the caller's Handler.
 * Subclasses call startProgressDialog before a request and stopProgressDialog when it ends.
 */
package com.renrorio.travel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.renrorio.travel.R;
import com.renrorio.travel.application.StsApplication;
import com.renrorio.travel.beans.ClassBeans;
import com.renrorio.travel.beans.PayBean;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.PayUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;
import com.renrorio.travel.view.ChoicePopWindow;
import com.renrorio.travel.view.ClassPopWindow;
import com.renrorio.travel.view.CustomProgressDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class StsActivity extends Activity {
	public StsApplication app;
	public CustomProgressDialog dialog;
	private long exitTime = 0; 
	/**
	 * Holds the result of delcollect's request and is written on a pool thread;
	 * SendCommentActivity declares its own private callback, which hides this one.
	 */
	String callback;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// delcollect does nothing when manager is null, so it relies on onCreate having run first.
		manager = ThreadPoolManager.getInstance();
		this.app = (StsApplication) this.getApplication();
		// Paired with unregister in onDestroy, so the application holds this activity only while
		// it is alive.
		this.app.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.app.unregister(this);
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false when context is null or there is no active network; otherwise it returns
		// whether the active network is available.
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

	/**
	 * 保留两位小数
	 * 
	 * @param num
	 * @return
	 */
	public Double subTwoNum(Double num) {
		// Built from the double's string form, so 2.345 becomes "2.345" and rounds half-up to
		// 2.35; a null num gives "null" and throws NumberFormatException.
		BigDecimal bg = new BigDecimal(num + "");
		return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			backHome();
			BackAlertDialog();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 回到系统桌面
	 */
	private void backHome() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	/**
	 * 班次 弹框
	 */
	public void showClassPop(View v, List<ClassBeans> list, String type) {
		final ClassPopWindow morePopWindow = new ClassPopWindow(getApplicationContext(), list, type);
		morePopWindow.setOutsideTouchable(false);
		morePopWindow.showAsDropDown(v, 0, 0);
		morePopWindow.update();
	}

	/**
	 * 选择 弹框
	 */
	public void showChoicePop(View v, List<ClassBeans> list, String type) {
		final ChoicePopWindow choicePopWindow = new ChoicePopWindow(getApplicationContext(), list, type);
		choicePopWindow.setOutsideTouchable(false);
		choicePopWindow.showAsDropDown(v, 0, 0);
		choicePopWindow.update();
	}

	public void BackAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出系统吗？");
		builder.setTitle("提示");

		// Confirm exits through the application and then finishes this activity; cancel only
		// dismisses the dialog.
		builder.setPositiveButton("确认", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				StsActivity.this.app.exitSystem(StsActivity.this);
				StsActivity.this.finish();
			}
		});

		builder.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * 连击两次退出系统
	 */
	public void exitSystem() {
		// A press more than 2000 ms after the stored time shows a toast and stores the new time.
		// exitTime starts at 0, so the first press always warns. Example: presses at 10000 and
		// 11500 ms differ by 1500, so the second press exits and clears saved preferences.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), getString(R.string.exit_back), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			this.app.exitSystem(this);
			SharePerfenceUtil.clear(getApplicationContext());
			this.finish();
		}

	}
	
	public void startProgressDialog() {
		// One dialog is reused until stopProgressDialog clears it, so repeated starts only show it
		// again.
		if (this.dialog == null) {
			this.dialog = CustomProgressDialog.createDialog(this);
			this.dialog.setMessage(getString(R.string.load_ing));
		}
		this.dialog.show();
	}
	
	public void startProgressDialog(Context context) {
		if (this.dialog == null) {
			// The given context is used only when no dialog exists yet; otherwise the existing
			// dialog is shown again.
			this.dialog = CustomProgressDialog.createDialog(context);
			this.dialog.setMessage(getString(R.string.load_ing));
		}
		this.dialog.show();
	}
	
	public void stopProgressDialog() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			// Setting null makes the next start build a new dialog; calling stop when there is no
			// dialog does nothing.
			this.dialog = null;
		}
	}
	
	public void showToast(String content){
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}

	/**
	 * 取消收藏
	 * 
	 */
	public void delcollect(final String type, final String id,final Handler handler) {
		if (manager != null) {
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					// Cleared first so that a null, empty or unparsable reply leaves it null
					// rather than holding the previous result.
					callback = null;
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());// 用户名id
					pram.put("id", id);
					pram.put("type", type);
					
					String res = httpUtil.doPost(getString(R.string.ip) + getString(R.string.delete_collect_url),
							pram);

					if (res != null) {
						try {
							if (!"".equals(res)) {
								callback = Utils.analyCheck(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Result code 600 goes to the caller's handler. callback is null when the reply
					// is empty, null or unparsable.
					Message.obtain(handler, 600, callback).sendToTarget();
				}
			});
		}
	}
	
	/**
	 * 支付
	 * @param payBean
	 */
	public void pay(PayBean payBean){
		new PayUtil(this, payBean).zhiFuBaoPay();
	}
}
