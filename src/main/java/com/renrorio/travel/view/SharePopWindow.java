/*
 * Builds a full-screen, focusable popup from the share_pop layout. Its share button sends a send
 * intent through the system chooser and then calls the caller's PopCallback. The cancel view is
 * only looked up and exposed here; its click handling, and any dismissing of the window, are set
 * by whoever creates the popup.
 */
package com.renrorio.travel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.constant.Constant;

import java.io.File;

/**
 * The share panel: share hands the app's share text, the title and the link to the platform's
 * chooser; the screen sets what cancel does.
 */
public class SharePopWindow extends PopupWindow {
	public TextView btn_share_cancel_id;

	/**
	 * Told once the text is handed on.
	 */
	public interface PopCallback {
		void isDone(boolean isdone);
	}

	/**
	 * imagePath, when it names a file, is shared with the text.
	 */
	public SharePopWindow(final Activity context, final String imagePath, final String title, final String link,
			final PopCallback callback) {
		super(LayoutInflater.from(context).inflate(R.layout.share_pop, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		btn_share_cancel_id = (TextView) getContentView().findViewById(R.id.btn_share_cancel_id);
		getContentView().findViewById(R.id.btn_share_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				// The share text, the title and the link are joined with nothing between them.
				send.putExtra(Intent.EXTRA_TEXT, Constant.SHOW_CONTENT + title + link);
				if (imagePath != null && new File(imagePath).exists()) {
					send.setType("image/*");
					send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
				}
				context.startActivity(Intent.createChooser(send, context.getString(R.string.share_to)));
				// Runs right after the chooser is started, whatever the user picks there; callback
				// must not be null.
				callback.isDone(true);
			}
		});
	}
}
