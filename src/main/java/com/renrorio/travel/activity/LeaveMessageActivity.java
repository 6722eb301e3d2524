/*
 * Lets a signed-in user send a short text of feedback to the server and reports the result. A tap
 * on the send view or the soft keyboard's enter key checks that the box is not empty and then
 * calls fillData. fillData reads the text on the main thread and posts it, with the stored user
 * id, from a ThreadPoolManager worker. The worker hands the reply code to handler as an
 * OPERATE_SUCCEED message; the handler toasts, clears the box and closes the screen on success. A
 * TextWatcher keeps a counter view showing the length against 80.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * <p>修改意见或建议界面</p>
 */
public class LeaveMessageActivity extends StsActivity {

	private ImageView backImage;
	private TextView title;
	private TextView send;
	private EditText contentEdt;
	
	/**
	 * Reply code parsed by Utils.analyCheck on the worker thread and read there when the handler
	 * message is built. It is written only when the reply is non-empty and parses, so otherwise it
	 * keeps whatever it held before, which is null on the first send.
	 */
	private String callback;
	TextView tv_et_count_id;
	/**
	 * content mirrors the box text and is refreshed by the TextWatcher on each change. memberId is
	 * read from stored user info in setEvent, but the worker reads the id again itself.
	 */
	String content ,memberId;
	private ThreadPoolManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager= ThreadPoolManager.getInstance();
		setContentView(R.layout.leave_message);
		init();
	}
	
	private void init(){
		tv_et_count_id = (TextView)findViewById(R.id.tv_et_count_id);
		title = (TextView)findViewById(R.id.page_title);
		backImage = (ImageView)findViewById(R.id.back_img_id);
		send = (TextView)findViewById(R.id.commit_message);
		contentEdt = (EditText)findViewById(R.id.editText_write_comment);
		setEvent();
	}

	private void setEvent(){
		
		title.setText(this.getResources().getString(R.string.leave_message_title));
		contentEdt.setHint("请在这里填写您对"+getString(R.string.app_name)+"的意见或建议");
		// getUserInfo's result is dereferenced directly, so stored user info must exist when this
		// screen opens.
		memberId=SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
		content =contentEdt.getText().toString();
		send.setOnClickListener(sendOnClickListener);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		contentEdt.addTextChangedListener(editCommentTextWatcherListener);
		revampSoftKeyboardButton();
	}
	
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	//发送
	private View.OnClickListener sendOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// Only an exactly empty string is blocked; text made only of spaces still goes to
			// fillData.
			if("".equals(contentEdt.getText().toString())){
				showToast(getString(R.string.leave_msg_first));
				
			}else{
				fillData();
			}
		}
	};
	
	/**
	 * Runs on the thread that created the activity. Message OPERATE_SUCCEED carries the reply code
	 * from fillData's worker. Only "1" counts as success and closes the screen. Any other value,
	 * including null, shows the failure toast. Either way the text is cleared and the progress
	 * dialog stopped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.OPERATE_SUCCEED:
				String res =(String) msg.obj;
				if("1".equals(res)){
					showToast(getString(R.string.commit_success));
                    finish();
				}else if("2".equals(res)){
					showToast(getString(R.string.commit_fail));
				}else{
					showToast(getString(R.string.commit_fail));
				}
				// Clearing the box also fires the TextWatcher, which resets the counter to "0/80".
				contentEdt.setText("");
				stopProgressDialog();
				break;

			default:
				break;
			}	
		}
	};
	
	//修改监听
	private TextWatcher editCommentTextWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		    content =contentEdt.getText().toString();
			// The counter shows the live length: 25 characters gives "25/80" in the content
			// colour, and 80 or more is pinned to "80/80" in red. This watcher only updates the
			// counter and does not shorten the text.
			tv_et_count_id.setText(content.length() + "/80");
			tv_et_count_id.setTextColor(Color.parseColor(getString(R.color.content)));
			if(content.length()>=80){
				tv_et_count_id.setText("80/80");
				tv_et_count_id.setTextColor(Color.RED);
			}
			Log.i("writingcount", content+"");

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * 让软键盘的确定按钮生效
	 * */
	private void revampSoftKeyboardButton(){

		contentEdt.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

						// Only the key release triggers a send, so one press of enter sends once
						// rather than on both down and up. Returning false lets the key still
						// reach the EditText.
						if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
							//隐藏软键盘
							colseKey();
							if("".equals(contentEdt.getText().toString())){
								
								showToast(getString(R.string.leave_msg_first));
							}else{
								
								fillData();
							}
						}
						return false;
					}
				});
	}
	
	/**
	 * 隐藏软键盘
	 * */
	private void colseKey(){
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(), 0);
	}
	
	private  void fillData(){
		
		if (isNetworkConnected(LeaveMessageActivity.this.getApplicationContext())){
			
			// With no manager nothing is sent, and no message reaches the handler.
			if (manager != null) {
				
				final String text = contentEdt.getText().toString();
				manager.addTask(new Runnable() {
					
					@Override
					public void run() {
						
						HttpUtil httpUtil=new HttpUtil();
						Map<String, String> pram=new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id",getString(R.string.business_id));
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
						// The text was read on the main thread at the tap, so typing after it does
						// not change what is posted.
						pram.put("content", text);
						
						String res=httpUtil.doPost(LeaveMessageActivity.this.getString(R.string.ip).concat(getString(R.string.feedback_url)), pram);
						// A null or empty reply skips parsing, yet a message is still posted, so
						// the handler runs for every send that reaches the worker.
						if(res!=null&&!"".equals(res)){
							
							try {
								callback=Utils.analyCheck(res);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg=Message.obtain();
						msg.obj=callback;
						msg.what=Constant.OPERATE_SUCCEED;
						handler.sendMessage(msg);
					}
				});
			}
			
		}else{
			showToast(getString(R.string.net_work_not_use));
			stopProgressDialog();
		}
		
	}

}
