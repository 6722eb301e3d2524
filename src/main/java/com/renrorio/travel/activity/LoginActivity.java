/*
 * Signs the user in, either with phone and password against the server or through Sina Weibo or
 * Qzone via Frontia authorization, then stores the user and closes. The login view checks the
 * network and a non-empty name, and loginVer posts the fields from a ThreadPoolManager worker,
 * handing the parsed LoginInfo to handler on the main thread. The social buttons authorize with
 * Frontia, set the current account and ask userinfo for the profile, which is saved as a
 * LoginInfo. The back key returns result 101, and the register text opens RegisterActivity.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.LoginInfo;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * <p>登录界面</p>
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends StsActivity {
	private ImageView backImageView;
	private TextView title,loginButton,registerButton;
	private EditText userName;
	private EditText passWord;
	private ImageView sinaButton;
	private ImageView qqButton;
	/**
	 * uName and pWd track the fields through the watchers, but loginVer reads the EditTexts
	 * directly.
	 */
	private String uName;
	private String pWd;
	ThreadPoolManager manager;
	/**
	 * Shared by loginVer's worker, the handler and the social profile callback. The worker
	 * overwrites it only when the reply parses, so a failed request posts whatever it held before.
	 */
	private LoginInfo loginInfo;
	
	private FrontiaAuthorization mAuthorization;
	private String social_uid;
	private String tinyurl;
	String name;
	String type;
	private String clientID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager= ThreadPoolManager.getInstance();
		setContentView(R.layout.login);
		mAuthorization = Frontia.getAuthorization();
		init();
	}
	private void init(){
		title = (TextView)findViewById(R.id.page_title);
		backImageView = (ImageView)findViewById(R.id.back_img_id);
		userName = (EditText)findViewById(R.id.user_name_edit);
		passWord = (EditText)findViewById(R.id.user_pass_edit);
		loginButton = (TextView)findViewById(R.id.login_button_id);
		sinaButton = (ImageView)findViewById(R.id.sina_login_user);
		qqButton = (ImageView)findViewById(R.id.qq_login_user);
		registerButton = (TextView)findViewById(R.id.register_word);
		setEvent();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager = null;
	}
	private void setEvent(){
		title.setText(this.getResources().getString(R.string.my_order_login));
		backImageView.setOnClickListener(backOnClickListener);
		userName.addTextChangedListener(editUserTextWatcherListener);
		passWord.addTextChangedListener(passWordWatcherListener);
		loginButton.setOnClickListener(loginOnClickListener);
		sinaButton.setOnClickListener(sinaButtonOnClickListener);
		qqButton.setOnClickListener(qqButtonOnClickListener);
		registerButton.setOnClickListener(registerClickListener);
	
	}
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	private TextWatcher editUserTextWatcherListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			uName = s.toString();
		}
	};
	
	private TextWatcher passWordWatcherListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			pWd = s.toString();
		}
	};
	
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this , RegisterActivity.class);
			startActivity(intent);
			// Plays the push-left animations when opening the register screen.
			LoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private View.OnClickListener sinaButtonOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			startSinaWeiboLogin();
			
		}
	};
	private View.OnClickListener qqButtonOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			startQQZone();
		}
	};
	
	private View.OnClickListener loginOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (isNetworkConnected(LoginActivity.this.getApplicationContext())){
				
				// Only the user name is checked here; an empty password is still sent.
				if("".equals(userName.getText().toString())){
					showToast(getString(R.string.username_not_null));
				}else{
					loginVer();
				}
			}else{
				showToast(getString(R.string.net_work_not_use));
				stopProgressDialog();
			}
		}
	};
	
	/**
	 * Message OPERATE_SUCCEED comes from loginVer's worker with the parsed LoginInfo. Only a callback
	 * of "1" saves the user and closes the screen. Any other value, or a null object, shows the
	 * failure toast. The progress dialog is stopped in every case.
	 */
	private Handler handler=new Handler(){
      @Override
      public void handleMessage(Message msg) {
    	  switch (msg.what){
    	  case Constant.OPERATE_SUCCEED:
    		  loginInfo=(LoginInfo) msg.obj;
    		  // A null object, from a request whose reply never parsed, takes the failure branch.
    		  if(!"".equals(loginInfo)&&loginInfo!=null){
    			  
    			  if("1".equals(loginInfo.getCallback())){
    			    
    				  showToast(getString(R.string.login_succeed));
    				  // The full LoginInfo from the server is saved here, before jumpPage closes
    				  // the screen.
    				  SharePerfenceUtil.setUserInfo(LoginActivity.this,loginInfo);
    				  jumpPage();
    			  }else{
    				  
    				  showToast(getString(R.string.login_fial));
    			  }
    		   }else{
    			  
    			   showToast(getString(R.string.login_fial));
    		   }
    		   stopProgressDialog();
    		   break;
    	  default:
    		  
    		  break;
    		
    	  }
      }
    };
    
      /**
     * 新浪微博登陆
     */
    private void startSinaWeiboLogin() {
    	
        // 启用新浪微博SSO
        mAuthorization.enableSSO(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), Constant.SINA_APP_KEY);
        // 发起授权操作
        mAuthorization.authorize(this, FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
                new FrontiaAuthorizationListener.AuthorizationListener() {

                    /** 取消授权回调接口 */
                    @Override
                    public void onCancel() {
                    }

                    /** 授权失败回调接口 */
                    @Override
                    public void onFailure(int errCode, String errMsg) {
                    }

                    /** 授权成功回调接口 */
                    @Override
                    public void onSuccess(FrontiaUser result) {
                    	Frontia.setCurrentAccount(result);
                        userinfo(FrontiaAuthorization.MediaType.SINAWEIBO.toString());
                        // The screen closes as soon as the profile request is made. The listener
                        // in userinfo later saves the profile and calls jumpPage, which finishes
                        // again. On cancel or failure the screen stays open.
                        finish();
                    }
                });
    }
    /**
     * Qzone登陆
     */
    private void startQQZone() {
        // Unlike the Weibo path, no SSO is enabled before authorizing with Qzone; cancel and
        // failure leave the screen open.
        mAuthorization.authorize(this, FrontiaAuthorization.MediaType.QZONE
                .toString(), new FrontiaAuthorizationListener.AuthorizationListener() {

            /** 取消授权回调接口 */
            @Override
            public void onCancel() {
            }

            /** 授权失败回调接口 */
            @Override
            public void onFailure(int errCode, String errMsg) {
            }

            /** 授权成功回调接口 */
            @Override
            public void onSuccess(FrontiaUser result) {
            	Frontia.setCurrentAccount(result);
            	userinfo(FrontiaAuthorization.MediaType.QZONE.toString());
            	finish();
            }
        });
    }
    
    /**
     * 获取用户信息
     */
    public void userinfo(String mediaType){
    	mAuthorization.getUserInfo(mediaType, new FrontiaAuthorizationListener.UserInfoListener() {
			
			@Override
			public void onSuccess(FrontiaUser.FrontiaUserDetail user) {
				
				// A social profile yields a LoginInfo with only name, id and head image, and no
				// callback is set. It replaces any earlier value of the field.
				loginInfo=new LoginInfo();
				loginInfo.setName(user.getName());
				loginInfo.setId(user.getId());
				loginInfo.setImg(user.getHeadUrl());
				SharePerfenceUtil.setUserInfo(LoginActivity.this,loginInfo);
				jumpPage();	
				
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
    }
    
	/**
	 * 登录
	 */
	private void loginVer() {
		// The dialog started here is stopped only by the handler's OPERATE_SUCCEED case, which the
		// worker always posts.
		startProgressDialog();
		// The EditTexts are read inside the worker, so the values sent are those at the moment it
		// runs, not at the tap.
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("tel", userName.getText().toString());
				pram.put("pwd", passWord.getText().toString());
				String res = httpUtil.doPost(LoginActivity.this.getString(R.string.ip).concat(getString(R.string.login_url)), pram);
				// Logs the raw reply with an "x" prefix, so a null reply shows as "xnull".
				Log.i("wowo", "x"+res);
				if (res != null && !"".equals(res)) {
					try {
						loginInfo=Utils.analyLoginInfo(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = loginInfo;
				msg.what = Constant.OPERATE_SUCCEED;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * 登录完成后关闭页面
	 */
	private void jumpPage() {
		finish();
	}

	/**
	 * 手机返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back sets result 101 for the caller and finishes; super.onKeyDown still runs, and its
		// answer is returned for every key.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MyActivity.class);
			setResult(101, intent);
			LoginActivity.this.finish();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}
	
}
