/*
 * Shows the detail page of one news item and lets the user add it to or remove it from favourites.
 * onCreate reads the item id from the launching Intent and, when online, queues two tasks on a
 * shared thread pool: one posts the text detail and one posts the image list. The handler then
 * fills the text views or builds the image pager and its indicator dots. A star click either asks
 * the user to log in, removes the favourite when the bean's collect flag is "1", or queues an add
 * task whose result also goes back through the handler. The refresh link repeats the two loads.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.MypageAdapter;
import com.renrorio.travel.beans.ImgBean;
import com.renrorio.travel.beans.InformationBean;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.ImageUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.StringUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;
import com.renrorio.travel.view.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 新闻详情
 */
public class InformationInfoActivity extends StsActivity {
	/**
	 * The view fields are bound in init through findViewById, so they are null until onCreate has
	 * called init.
	 */
	ImageView back_img_id;   //返回
	TextView page_title;  //标题
	ViewGroup group; //图片指示点容器
	MyViewPager information_viewpager;  //viewpager
	TextView information_info_name; //名称
	TextView information_info_content; //内容
	TextView information_info_time; //时间
	RelativeLayout show_noNetwork; //无网络时提示框
	ImageView information_collect; //收藏
	/**
	 * The shared pool runs the network tasks; onDestroy sets it to null, after which getNetData,
	 * getImgData and addcollect queue nothing.
	 */
	ThreadPoolManager manager;
	/**
	 * One ImageView per image, rebuilt by every initviewpage call and handed to the pager adapter.
	 */
	ArrayList<View> viewlist;
	ImageView pointView;
	/**
	 * One indicator dot per image, indexed like the pager pages; pointView only holds the dot most
	 * recently created.
	 */
	ImageView[] pointViews;
	LinearLayout layout_show_img;
	TextView update_data; //无网络时
	/**
	 * callback, informationInfoBean and imgBeans are written by worker threads and read in the
	 * handler; when a response is null, empty or fails to parse, the message carries whatever
	 * value the field already held, except callback, which each favourite request clears first.
	 */
	String content, callback, information_id, reture;
	/**
	 * The image list, written by the getImgData worker and then replaced by the handler with
	 * msg.obj.
	 */
	List<ImgBean> imgBeans;
	TextView comment;
	/**
	 * Its collect flag "1" means favourited; the flag picks the star image and decides whether a
	 * star click adds or removes.
	 */
	InformationBean informationInfoBean;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Runs on the main thread; the worker tasks below post their results here, keyed by
		// msg.what: OPERATE_SUCCEED detail, 11 images, 12 add favourite, 600 remove favourite, 0 no
		// network.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.OPERATE_SUCCEED:// getnetdata
				// The posted bean replaces the field, which showText then reads.
				informationInfoBean = (InformationBean) msg.obj;
				if (informationInfoBean != null
						&& !"".equals(informationInfoBean)) {
					showText();
				} else {
					showToast(getString(R.string.not_hint_data));
				}
				stopProgressDialog();
				break;
			case 11:// getImgdata
				imgBeans = (List<ImgBean>) msg.obj;
				// For example, one image hides the dot group but still shows a single pager page,
				// while three images show three dots.
				if (imgBeans != null && imgBeans.size() != 0) {
					if (imgBeans.size() == 1) {
						group.setVisibility(View.GONE);
					} else {
						group.setVisibility(View.VISIBLE);
					}
					// initviewpage runs before setPoint, but both run in this one main-thread
					// pass, so pointViews is filled before the page listener can fire.
					initviewpage();
					setPoint();
				} else {
					information_viewpager.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
				}

				// Both the detail and the image responses call stopProgressDialog, so the first of
				// the two to arrive makes the call.
				stopProgressDialog();
				break;
			case 12:// addcollection
				callback = (String) msg.obj;
				// "1" means added and "2" means already favourited; both set the flag to "1", so
				// the filled star is shown. "3", any other value and null only show the failure
				// toast.
				if ("1".equals(callback)) {
					showToast(getString(R.string.collect_successd));
					if (informationInfoBean != null) {
						informationInfoBean.setCollect("1");
					}
					if (informationInfoBean != null
							&& informationInfoBean.getCollect() != null) {
						if (informationInfoBean.getCollect().equals("1")) {
							information_collect
									.setImageResource(R.drawable.star2_shopinfo);
						} else {
							information_collect
									.setImageResource(R.drawable.star1_shopinfo);
						}
					}
				} else if ("2".equals(callback)) {
					showToast(getString(R.string.information_yijing_collect));
					if (informationInfoBean != null) {
						informationInfoBean.setCollect("1");
					}
					if (informationInfoBean != null
							&& informationInfoBean.getCollect() != null) {
						if (informationInfoBean.getCollect().equals("1")) {
							information_collect
									.setImageResource(R.drawable.star2_shopinfo);
						} else {
							information_collect
									.setImageResource(R.drawable.star1_shopinfo);
						}
					}
				} else if ("3".equals(callback)) {
					showToast(getString(R.string.collect_fial));
				} else {
					showToast(getString(R.string.collect_fial));
				}
				stopProgressDialog();
				break;
			case 600:// deletecollection
				// This result arrives with what 600 from delcollect. On "1" the flag becomes "2"
				// and the outline star is shown; null or any other value shows the failure toast.
				String delcallback = (String) msg.obj;
				if (delcallback != null) {
					if ("1".equals(delcallback)) {
						showToast(getString(R.string.delcollect_successd));
						if (informationInfoBean != null) {
							informationInfoBean.setCollect("2");
						}
						if (informationInfoBean != null
								&& informationInfoBean.getCollect() != null) {
							if (informationInfoBean.getCollect().equals("1")) {
								information_collect
										.setImageResource(R.drawable.star2_shopinfo);
							} else {
								information_collect
										.setImageResource(R.drawable.star1_shopinfo);
							}
						}
					} else if ("2".equals(delcallback)) {
						showToast(getString(R.string.delcollect_fial));
					} else {
						showToast(getString(R.string.delcollect_fial));
					}
				} else {
					showToast(getString(R.string.delcollect_fial));
				}
				break;

			// Dismissal is delayed by 500 ms through a Timer, whose task runs on the Timer's own
			// thread rather than the main thread and then ends that thread.
			case 0:// no network
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_info);
		manager = ThreadPoolManager.getInstance();
		init();
		getIntentData();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			show_noNetwork.setVisibility(View.GONE);
			information_collect.setEnabled(true);
			getNetData();
			getImgData();

		} else {
			information_collect.setEnabled(false);
			show_noNetwork.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If the extra is absent this is null, and it is sent as the "id" and "type_id" parameters as
	 * is.
	 */
	private void getIntentData() {
		information_id = getIntent().getStringExtra("information_id");
	}

	private void init() {
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		information_collect = (ImageView) findViewById(R.id.search_img_id);
		manager = ThreadPoolManager.getInstance();
		group = (ViewGroup) findViewById(R.id.information_viewGroup);
		information_viewpager = (MyViewPager) findViewById(R.id.information_viewpager);
		information_info_name = (TextView) findViewById(R.id.information_info_name);
		information_info_content = (TextView) findViewById(R.id.information_info_content);
		information_info_time = (TextView) findViewById(R.id.information_info_attribute);
		layout_show_img = (LinearLayout) findViewById(R.id.layout_show_img);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);

		setEvent();
	}

	/**
	 * The star is reset to the outline image and switched to the filled one only when collect
	 * equals "1"; a null flag keeps the outline.
	 */
	private void showText() {
		information_collect.setVisibility(View.VISIBLE);
		information_collect.setImageResource(R.drawable.star1_shopinfo);

		if (informationInfoBean != null
				&& informationInfoBean.getCollect() != null) {
			if (informationInfoBean.getCollect().equals("1")) {
				information_collect
						.setImageResource(R.drawable.star2_shopinfo);
			}
		}
		// The bean is non-null here because the handler calls showText only after a null check.
		// The content gets four leading spaces as a paragraph indent, and the time is formatted
		// through StringUtil.pareData.
		information_info_name.setText(informationInfoBean.getTitle());
		information_info_content.setText("    "+informationInfoBean.getContent());
		information_info_time
				.setText(StringUtil.pareData(informationInfoBean.getTime()));
	}

	private void setEvent() {
		back_img_id.setOnClickListener(backOnClickListener);
		update_data.setOnClickListener(updateOnClickListener);
		page_title.setText(getString(R.string.information_info_title));
		// This sets the outline star as the background, while showText and the handler change the
		// image resource drawn on top of it.
		information_collect.setBackgroundResource(R.drawable.star1_shopinfo);
		information_collect.setOnClickListener(collectOnClickListener);
	}

	private View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	/**
	 * The progress dialog starts before the network check. On the offline path, message 0
	 * dismisses it after the 500 ms delay.
	 */
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startProgressDialog();
			if (isNetworkConnected(getApplicationContext())) {
				show_noNetwork.setVisibility(View.GONE);
				information_collect.setEnabled(true);
				// The id is read from the Intent again before both loads are queued, just as
				// onCreate does.
				getIntentData();
				getNetData();
				getImgData();
			} else {
				information_collect.setEnabled(false);
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			}
		}
	};

	private View.OnClickListener collectOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The user id is read again on every click, so logging in through the prompt takes
			// effect at the next star click. An empty or null id shows the login prompt.
			String uid = SharePerfenceUtil.getUserInfo(getApplicationContext())
					.getId();
			if (!"".equals(uid) && uid != null) {
				if (informationInfoBean != null
						&& informationInfoBean.getCollect() != null
						&& informationInfoBean.getCollect().equals("1")) {
					// "3" matches the type value that addcollect sends, which marks the target as
					// a news item.
					delcollect("3", informationInfoBean.getId(), handler);
					
				} else {
					// Only exceptions raised while queueing are caught here; the task body runs
					// later on a pool thread, outside this try.
					try {
						addcollect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				loginAlertDialog();
			}
		}

		private void addcollect() {
			if (manager != null) {
				manager.addTask(new Runnable() {
					@Override
					public void run() {
						// Clearing callback first means an empty, null or unparseable response
						// posts null, which the handler reports as a failure.
						callback = null;
						HttpUtil httpUtil = new HttpUtil();
						Map<String, String> pram = new HashMap<String, String>();
						pram.put("platform_id", getString(R.string.platform_id));
						pram.put("business_id", getString(R.string.business_id));
						pram.put("uid", SharePerfenceUtil.getUserInfo(
								getApplicationContext()).getId());
						// The pair type "3" and type_id information_id identifies this item;
						// getImgData sends the same pair.
						pram.put("type_id", information_id);
						pram.put("type", "3");
						String res = httpUtil
								.doPost(
										getString(R.string.ip)
												.concat(
														getString(R.string.collect_url)),
										pram);
						Log.i("wowo", "uid"
								+ SharePerfenceUtil.getUserInfo(
										getApplicationContext()).getId());
						Log.i("wowo", "res" + res);
						// A JSONException leaves callback null, so the handler shows the failure
						// toast.
						if (res != null) {
							try {
								if (!"".equals(res)) {
									callback = Utils.analyCheck(res);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Message msg = Message.obtain();
						msg.obj = callback;
						msg.what = 12;
						handler.sendMessage(msg);
					}
				});
			}

		}
	};

	/**
	 * The positive button opens LoginActivity without finishing this page; the negative button
	 * only dismisses the dialog.
	 */
	public void loginAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(getApplicationContext(),
								LoginActivity.class);
						startActivity(it);
					}
				});
		builder.setNegativeButton("稍后再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 显示pointview
	private void setPoint() {
		// The first dot gets the selected image to match page 0, and the rest get the unselected
		// one.
		pointViews = new ImageView[imgBeans.size()];
		for (int i = 0; i < imgBeans.size(); i++) {// 创建小点
			pointView = new ImageView(this);
			pointView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Padding of 10 px on the left and right spaces the dots apart.
			pointView.setPadding(10, 0, 10, 0);
			pointViews[i] = pointView;
			if (i == 0) {
				// 默认选中第一张图片
				pointViews[i].setImageResource(R.drawable.img_point_yes);
			} else {
				pointViews[i].setImageResource(R.drawable.img_point_no);
			}
			group.addView(pointViews[i]);
		}
	}

	private void initviewpage() {
		information_viewpager.setVisibility(View.VISIBLE);
		viewlist = new ArrayList<View>();
		for (int i = 0; i < imgBeans.size(); i++) {

			// The cache file name is the md5 of the remote path appended to IMG_CACHE_PATH. The
			// same string is also the view's tag, so the callback can locate its view.
			final String path = Constant.IMG_CACHE_PATH.concat(ImageUtil
					.md5(imgBeans.get(i).getPath()));
			final ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(layout);
			view.setTag(path);

			// A bitmap returned at once is shown directly. Otherwise the nopicture placeholder is
			// shown, and a non-null bitmap delivered later through the callback replaces it.
			Bitmap map = ImageUtil.loadImage(path, imgBeans.get(i).getPath(),
					new ImageUtil.ImageCallback() {
						// 执行接口中的抽象方法
						@Override
						public void loadImage(Bitmap bitmap, String imagePath) {
							// findViewWithTag on a plain ImageView returns that view itself when
							// its tag equals path, so iview is the same view created above.
							ImageView iview = (ImageView) view
									.findViewWithTag(path);
							if (bitmap != null) {
								iview.setScaleType(ImageView.ScaleType.FIT_XY);
								iview.setImageBitmap(bitmap);
							}
						}
					});
			if (map != null) {
				view.setImageBitmap(map);
			} else {
				view.setImageResource(R.drawable.nopicture);
			}
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		information_viewpager.setAdapter(adapter);
		// setOnPageChangeListener keeps the dots in step with swipes through the pages.
		information_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// pointViews holds one dot per image from setPoint, so position indexes the same list
				// as the pages; the selected dot is lit and every other one cleared.
				for (int i = 0; i < pointViews.length; i++) {
					pointViews[position].setImageResource(R.drawable.img_point_yes);
					if (position != i) {
						pointViews[i].setImageResource(R.drawable.img_point_no);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * uid is added only when it is non-null, so anonymous requests omit it. An empty response or a
	 * JSONException leaves informationInfoBean unchanged, so the previous value is posted, which
	 * is null on a first load.
	 */
	private void getNetData() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("id", information_id);
					if (SharePerfenceUtil
							.getUserInfo(getApplicationContext()).getId() != null) {
						pram.put("uid", SharePerfenceUtil.getUserInfo(
								getApplicationContext()).getId());
					}
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.dynamic_info_url)), pram);
					Log.i("wowo", "m" + information_id + res);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								informationInfoBean = Utils
										.analyInformation(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = informationInfoBean;
					msg.what = Constant.OPERATE_SUCCEED;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * The same failure rule applies here: on an empty response or a parse error, the previously
	 * held imgBeans is posted, and the handler hides the pager when that value is null or empty.
	 */
	private void getImgData() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {

					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("type", "3");
					pram.put("type_id", information_id);
					String res = httpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.get_fiel_url)), pram);
					if (res != null) {
						try {
							if (!"".equals(res)) {
								imgBeans = Utils.analyImgBean(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = imgBeans;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling manager stops new tasks from being queued; this method does not cancel tasks
		// that are already queued.
		super.onDestroy();
		manager = null;
	}
}
