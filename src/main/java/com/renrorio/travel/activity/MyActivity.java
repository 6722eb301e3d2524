/*
 * Shows the member page. onCreate inflates the layout, and init finds the views and hands off to
 * setEvent. setEvent reads the stored login info, wires every click handler, then calls cheakLogin
 * to fill the name, the login-state label and the avatar from the stored info. Tapping the state
 * label opens the login screen, closes this page and clears the stored user info. The three rows
 * open the collected-goods list, the shopping cart and the order list. With no network a toast is
 * shown after the page is filled, but the page still opens.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.LoginInfo;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;

/**
 * Each click handler is a field, set up when the instance is built, so all of them exist before
 * setEvent attaches them.
 */
public class MyActivity extends StsActivity{
	RelativeLayout layout_my_shopcar,layout_my_order,layout_goods_collect;
	ImageView back_img_id,userImg;
	TextView page_title;
	TextView userName,userState;
	String memberName;
	LoginInfo loginInfo;
	ThreadPoolManager manager;
	@Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // The pool is only held here and dropped in onDestroy; this page queues no task on it.
        manager=ThreadPoolManager.getInstance();
        init();
        if(!isNetworkConnected(getApplicationContext())){
        	showToast(getString(R.string.net_work_not_use));
        }
      }
    private void init(){
    	back_img_id=(ImageView)findViewById(R.id.back_img_id);
    	page_title=(TextView)findViewById(R.id.page_title);
    	userImg=(ImageView)findViewById(R.id.user_img);
    	userName=(TextView)findViewById(R.id.user_name);
        userState=(TextView)findViewById(R.id.user_state);
        layout_goods_collect=(RelativeLayout)findViewById(R.id.layout_goods_collect);
        layout_my_shopcar=(RelativeLayout)findViewById(R.id.layout_my_shopcar);
        layout_my_order=(RelativeLayout)findViewById(R.id.layout_my_order);
        setEvent();
    }
    private void setEvent(){
    	// loginInfo is filled here, but cheakLogin reads the stored info again itself rather than
    	// using this field.
    	loginInfo=SharePerfenceUtil.getUserInfo(getApplicationContext());
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(backOnClickListener);
		page_title.setText(getString(R.string.more_set_user));
		userState.setOnClickListener(stateOnClickListener);
		layout_goods_collect.setOnClickListener(goodscollectOnClickListener);
		layout_my_shopcar.setOnClickListener(shopcarOnClickListener);
		layout_my_order.setOnClickListener(orderOnClickListener);
		// Must run after init has found the views, since it writes into userName, userState and
		// userImg.
		cheakLogin();
    }
    private OnClickListener backOnClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			MyActivity.this.finish();
		}
	};
	private OnClickListener stateOnClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			startActivity(new Intent(MyActivity.this, LoginActivity.class));
			MyActivity.this.finish();
			// Clearing runs after the login screen is started and this page finishes, and it runs
			// whatever the label shows, so the same label serves both as login and as logout.
			SharePerfenceUtil.setUserInfo(getApplicationContext(), null);
		}
	};
    private OnClickListener goodscollectOnClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent=new Intent(MyActivity.this, CollectListActivity.class);			
			// The collect list is told what to show only through these two extras, type "2" and
			// the title text.
			intent.putExtra("type", "2");
			intent.putExtra("title", MyActivity.this.getString(R.string.my_collect_goods));
			MyActivity.this.startActivity(intent);
		}
	};
	private OnClickListener shopcarOnClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent=new Intent(MyActivity.this, MyShopCarActivity.class);
			MyActivity.this.startActivity(intent);
		}
	};
	private OnClickListener orderOnClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			Intent intent=new Intent(MyActivity.this, MyOrderActivity.class);
			MyActivity.this.startActivity(intent);
		}
	};
	private void cheakLogin(){
		// getName is called straight on the stored info, so this expects getUserInfo to return an
		// object even when nobody is logged in.
		memberName=SharePerfenceUtil.getUserInfo(getApplicationContext()).getName();
		// A null or empty name counts as logged out: the name row shows the not-logged-in text and
		// the label the login prompt; any other name is shown with the cancel-login text.
		if (!"".equals(memberName)&&memberName!=null) {
			userName.setText(memberName);
			userState.setText(getString(R.string.cancel_login));
		} else {
			userName.setText(getString(R.string.member_isnot_login));
			userState.setText(getString(R.string.my_order_login));
		}
		String pics=SharePerfenceUtil.getUserInfo(getApplicationContext()).getImg();
		// With no image path the bundled default icon is decoded and shown; otherwise FinalBitmap
		// loads the image at that path into userImg.
		if(TextUtils.isEmpty(pics)){
			userImg.setImageBitmap(transDrawable(R.drawable.usericon_geren));
		}else{
			if (pics != null && !"".equals(pics)) {
	            FinalBitmap fb = FinalBitmap.create(getApplicationContext());
	            fb.display(userImg, pics);
			}else{
				userImg.setImageResource(R.drawable.nopicture);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager=null;
	}
/**
 * Decodes the given drawable resource id into a new Bitmap on every call.
 */
private Bitmap transDrawable(int draw){
	return BitmapFactory.decodeResource(getResources(), draw);
}
}
