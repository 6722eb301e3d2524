/*
 * Searches goods by the name and type extras once, at creation, in a pool task, and lists the
 * names of the results. The handler runs on the main thread under code 300. It keeps the result
 * list in searchLists and builds a plain name adapter from it in the same order. That way a tapped
 * position picks the matching goods for the details screen.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.beans.SearchList;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 搜索结果: the goods whose name holds the keyword (extras name and type); a tap opens one.
 */
public class SearchActivity extends StsActivity {
	ListView listView;
	/**
	 * Replaced only by a non-empty result, and always together with the adapter, so positions stay
	 * aligned.
	 */
	List<SearchList> searchLists = new ArrayList<SearchList>();
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
		setContentView(R.layout.activity_search);
		((TextView) findViewById(R.id.page_title)).setText(R.string.search_title);
		ImageView back = (ImageView) findViewById(R.id.back_img_id);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.search_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
				// The position indexes searchLists, which holds the same items in the same order
				// as the adapter's names.
				in.putExtra("goods_id", searchLists.get(position).getId());
				in.putExtra("type", searchLists.get(position).getType());
				startActivity(in);
			}
		});
		// Offline, no request is sent, the toast shows and the list stays empty.
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			search(getIntent().getStringExtra("name"), getIntent().getStringExtra("type"));
		} else {
			showToast(getString(R.string.net_work_not_use));
		}
	}

	private void search(final String name, final String type) {
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("name", name);
				pram.put("type", type);
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.search_url)), pram);
				List<SearchList> found = null;
				if (res != null && !"".equals(res)) {
					try {
						found = Utils.analySearchList(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 300 is the only code the handler acts on. A null result is still sent so that
				// the dialog closes.
				Message.obtain(handler, 300, found).sendToTarget();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 300) {
				stopProgressDialog();
				List<SearchList> found = (List<SearchList>) msg.obj;
				// Null and empty both show the no-result toast and leave the earlier rows and
				// searchLists untouched.
				if (found == null || found.size() == 0) {
					showToast(getString(R.string.not_aboat_hint_data));
					return;
				}
				searchLists = found;
				List<String> names = new ArrayList<String>();
				for (SearchList item : found) {
					names.add(item.getName());
				}
				listView.setAdapter(new ArrayAdapter<String>(SearchActivity.this, R.layout.pop_list_item, names));
			}
		}
	};
}
