/*
 * Builds a dialog in the app's dialog style from custom_progress_dialog; createDialog is the only
 * way to get one, and setMessage writes into its progress_message view.
 */
package com.renrorio.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.renrorio.travel.R;

/**
 * The loading dialog: a spinner and a message.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.custom_progress_dialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.progress_message)).setText(message);
	}
}
