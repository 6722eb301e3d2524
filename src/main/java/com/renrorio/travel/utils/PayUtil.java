/*
 * Runs BillingClient.pay on the shared pool so the UI thread is not held while it waits. Then, on
 * the UI thread, it shows a long toast: succeeded when pay returned true, unpaid otherwise.
 */
package com.renrorio.travel.utils;

import android.app.Activity;
import android.widget.Toast;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.PayBean;

import billing.BillingClient;

/**
 * Hands an order to the payment service and tells the user its answer.
 */
public class PayUtil {
	private final Activity activity;
	private final PayBean payBean;

	public PayUtil(Activity activity, PayBean payBean) {
		this.activity = activity;
		this.payBean = payBean;
	}

	public void zhiFuBaoPay() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final boolean paid = new BillingClient().pay(payBean.getName(), payBean.getTotalPrice(),
						payBean.getOrderNum());
				// The toast must be shown from the UI thread, so the result is passed back through
				// runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, paid ? R.string.pay_succeed : R.string.pay_unpaid,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
}
