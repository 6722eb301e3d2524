/*
 * Top-level "more" screen with no back arrow: two rows open the user page and the feedback screen,
 * and the back key leaves the app instead of closing this screen.
 */
package com.renrorio.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.travel.R;

/**
 * 更多: opens the user's page and the feedback screen.
 */
public class MoreActivity extends StsActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		((ImageView) findViewById(R.id.back_img_id)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.page_title)).setText(R.string.more_title);
		findViewById(R.id.layout_more_user).setOnClickListener(this);
		findViewById(R.id.layout_more_feedback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_more_user:
			startActivity(new Intent(getApplicationContext(), MyActivity.class));
			break;
		case R.id.layout_more_feedback:
			startActivity(new Intent(getApplicationContext(), LeaveMessageActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press calls exitSystem rather than finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitSystem();
		}
		// True for every key, so the framework's own key handling, the default back behaviour
		// included, never runs here.
		return true;
	}
}
