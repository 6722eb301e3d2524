/*
 * Lists the comments on one goods item, whose id arrives as the "goods_id" extra of the launching
 * intent. fillData posts the platform and business ids, type "2" and the goods id on a pool
 * thread, parses the reply into Comment objects and sends them to the handler. The handler binds a
 * CommentListAdapter, or shows a no-data toast when the list is empty. onCreate loads once when
 * online; otherwise the no-network view offers a retry that runs the same load.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.CommentListAdapter;
import com.renrorio.travel.beans.Comment;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * ClassName: GoodsCommentListActivity <br/>
 * Description: 商品评论列表
 */

public class GoodsCommentListActivity extends StsActivity{

	private TextView title;
	private ImageView backImage;
	private ListView listView;
	
	private String goods_id;
	
	/**
	 * Written by the pool thread and read back from the message; it is not reset between loads, so
	 * a retry that fails sends the previous list again (null before the first success).
	 */
	private List<Comment> comments;
	
	private CommentListAdapter goodsCommentAdapter;
	RelativeLayout show_noNetwork;
	TextView update_data;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager=ThreadPoolManager.getInstance();
		setContentView(R.layout.goods_comment_list);
		// getData must run before fillData, because the task sends goods_id as type_id.
		getData();
		init();
		// Offline, no load is queued and no dialog is opened until the retry is clicked.
		if (isNetworkConnected(getApplicationContext())) {
			show_noNetwork.setVisibility(View.GONE);
			startProgressDialog();
			fillData();
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
		}
	}

	private void getData() {
		goods_id = getIntent().getExtras().getString("goods_id");
	}

	private void init() {
		title = (TextView) findViewById(R.id.page_title);
		backImage = (ImageView) findViewById(R.id.back_img_id);
		listView = (ListView) findViewById(R.id.goods_comment_listView);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		setEvent();
	}

	private void setEvent() {
		title.setText(getResources().getString(R.string.goods_comment));
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(backOnClickListener);
		update_data.setOnClickListener(updateOnClickListener);
	}
	
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private void fillData(){
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				HttpUtil httpUtil = new HttpUtil();
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("type","2");
				// Type "2" together with type_id, the goods id, selects the comments for this
				// item.
				pram.put("type_id",goods_id);
				String res = httpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.comment_list_url)), pram);
				Log.i("wowo", "comment"+res);
				if (res != null) {
					try {
						if (!"".equals(res)) {
							comments = Utils.analyCommentList(res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.obj = comments;
				msg.what = Constant.OPERATE_SUCCEED;
				handler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(){
		// 0 closes the progress dialog after 500 ms, on a timer thread that then ends, and
		// OPERATE_SUCCEED carries the loaded comment list.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			case Constant.OPERATE_SUCCEED:
				comments = (List<Comment>) msg.obj;
				// An empty or failed load keeps any adapter already bound, so earlier rows stay
				// visible under the toast.
				if (comments != null && comments.size() != 0) {
					goodsCommentAdapter = new CommentListAdapter(GoodsCommentListActivity.this, comments);
					listView.setAdapter(goodsCommentAdapter);
				}else {
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			}
		};
	};
	
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {  
			// Online, OPERATE_SUCCEED closes this dialog; offline, message 0 closes it after 500
			// ms.
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				fillData();
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager=null;
	}

}
