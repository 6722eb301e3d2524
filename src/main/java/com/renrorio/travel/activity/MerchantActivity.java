/*
 * Shows a paged list of merchants fetched from the server, falling back to rows cached in SQLite
 * when there is no network. onCreate, the retry tap, pull-to-refresh and load-more each write the
 * request parameters into currentMap and call fillData with a tag. fillData posts a copy of those
 * parameters on the thread pool and hands the parsed list to mhandler on the main thread. mhandler
 * uses the tag to replace or extend the adapter, or to show the empty state. onLoad then stops the
 * list's refresh and load indicators and updates its refresh-time label, and tapping a row opens
 * MerchantInfoActivity for that merchant.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.MerchantListAdapter;
import com.renrorio.travel.beans.MerchantListBean;
import com.renrorio.travel.db.MerchantSqliteHelper;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.StringUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;
import com.renrorio.travel.widget.xlistview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class MerchantActivity extends StsActivity implements XListView.IXListViewListener{

    XListView listView;
    MerchantSqliteHelper sqliteHelper;
    ThreadPoolManager manager;
    /**
     * The parameters of the next request; later calls overwrite its keys, and each background
     * request is handed a copy.
     */
    Map<String, String> currentMap = new HashMap<String, String>();
    RelativeLayout show_noData, show_noNetwork;
    TextView update_data;
    ImageView back_img_id;
    LinearLayout llay_version_id;
    TextView page_title;
    /**
     * Page index sent as now_page: reset to 0 on refresh, raised by one per load-more and lowered
     * again when that load-more brings nothing.
     */
    private int offset = 0;
    /**
     * Page size sent as page_num on every request.
     */
    private int count = 10;
    /**
     * Static, so it is shared by all instances of this class. The item click listener reads rows
     * from it, and a load-more result is appended to it only when it is not null.
     */
    static MerchantListAdapter adapter;
    List<MerchantListBean> tempMerchantListBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant);
        manager = ThreadPoolManager.getInstance();
        init();
        if (isNetworkConnected(getApplicationContext())) {
            startProgressDialog();
            //不显示无网络状态
            show_noNetwork.setVisibility(View.GONE);
            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("business_id", getString(R.string.business_id));
            currentMap.put("now_page",String.valueOf(0));
            currentMap.put("page_num",String.valueOf(count));
            // Tag codes read by mhandler: 1 = first load (closes the dialog), 2 = refresh, 3 =
            // load more (appends). 1 and 2 also store the result in SQLite.
            fillData(1, currentMap);
        } else {
            // Offline, the list shows the rows cached by the last first load or refresh. With an
            // empty cache the no-network view is shown instead, and the progress dialog is closed
            // either way.
            if(sqliteHelper.getMerchantList().size() > 0){
                show_noNetwork.setVisibility(View.GONE);
                adapter = new MerchantListAdapter(getApplicationContext(), sqliteHelper.getMerchantList());
                listView.setAdapter(adapter);
            }else{
                show_noNetwork.setVisibility(View.VISIBLE);
            }
            stopProgressDialog();
        }
    }

    private void init() {
        back_img_id = (ImageView) findViewById(R.id.back_img_id);
        page_title = (TextView) findViewById(R.id.page_title);
        listView = (XListView) findViewById(R.id.merchant_listView);
        sqliteHelper = new MerchantSqliteHelper(getApplicationContext());
        show_noData = (RelativeLayout) findViewById(R.id.show_noData);
        show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
        update_data = (TextView) findViewById(R.id.update_data);
        llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);
        setEvent();
    }

    private void setEvent() {
        back_img_id.setVisibility(View.GONE);
        // Enables the load-more footer; onRefresh and onLoadMore below are the callbacks
        // registered on the next line.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(listOnItemClickListener);
        update_data.setOnClickListener(updateClickListener);
        page_title.setText(getString(R.string.merchant_title));
        show_noData.setVisibility(View.GONE);
        show_noNetwork.setVisibility(View.GONE);
    }

    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        manager = null;
    }
    
    /**
     * Handles a tap on update_data. Online, it repeats the first load with tag 1 and page 0.
     * Offline, it shows the cached list, or keeps the no-network view and lets handler close the
     * dialog after a delay. The dialog is opened before the network check, so every branch has to
     * close it.
     */
    private View.OnClickListener updateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            startProgressDialog();
            if(isNetworkConnected(getApplicationContext())) {
                show_noNetwork.setVisibility(View.GONE);
                currentMap.put("platform_id", getString(R.string.platform_id));
                currentMap.put("business_id", getString(R.string.business_id));
                currentMap.put("now_page",String.valueOf(0));
                currentMap.put("page_num",String.valueOf(count));
                fillData(1, currentMap);
            } else {
                //显示数据库中保存的数据
                if(sqliteHelper.getMerchantList().size() > 0) {
                    show_noNetwork.setVisibility(View.GONE);
                    adapter = new MerchantListAdapter(getApplicationContext(), sqliteHelper.getMerchantList());
                    listView.setAdapter(adapter);
                    stopProgressDialog();
                } else {
                    show_noNetwork.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };
    
    private void fillData(final int tag , final Map<String, String> map) {
        // Copied so that later puts into currentMap, from another refresh or load-more, cannot
        // change the parameters this queued request sends.
        final Map<String, String> pram = new HashMap<String, String>(map);
        manager.addTask(new Runnable() {
            @Override
            public void run() {
                List<MerchantListBean> merchantListBeans = null;
                String res;
                // A failed request or parse, including a JSONException, is only logged;
                // merchantListBeans stays null, and mhandler treats that the same as an empty
                // result.
                try {
                    HttpUtil httpUtil = new HttpUtil();
                    res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.enterprise_subbranch_list_url)), pram);
                    if(res != null){
                        if(!"".equals(res)){
                            merchantListBeans = Utils.analyMerchantList(res);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = mhandler.obtainMessage();
                // what 100 marks a list result; the tag travels in arg1 so mhandler knows which
                // kind of request this answers.
                message.what = 100;
                message.arg1 = tag;
                message.obj = merchantListBeans;
                mhandler.sendMessage(message);
            }
        });
    }
    
    Handler mhandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 100:
                int tag = msg.arg1;
                List<MerchantListBean> result = (List<MerchantListBean>) msg.obj;
                // An empty list is handled like a failure in the else branch. With rows, tags 1
                // and 2 replace the adapter and tag 3 appends to the existing one. Only tag 1
                // closes the progress dialog, because only the tag 1 callers open it.
                if(result != null && result.size() !=0){
                    show_noData.setVisibility(View.GONE);
                    llay_version_id.setVisibility(View.VISIBLE);
                    tempMerchantListBeans = result;
                    if(tag == 2){
                        adapter = new MerchantListAdapter(getApplicationContext(), result);
                        listView.setAdapter(adapter);
                        onLoad();
                    }else if(tag == 1){
                        adapter = new MerchantListAdapter(getApplicationContext(), result);
                        listView.setAdapter(adapter);
                        stopProgressDialog();
                        onLoad();
                    }else if(tag == 3 && adapter != null){
                        adapter.setMoreMerchantInfo(result);
                        adapter.notifyDataSetChanged();
                        onLoad();
                    }
                    if(tag != 3){
                        try {
                            // A failed cache write is only logged, and the list already shown is
                            // kept.
                            sqliteHelper.addMerchantList(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // A refresh keeps the current list and only reports that there is no data. A
                    // first load with nothing clears the adapter and shows the no-data view
                    // instead.
                    if(tag == 2){
                        showToast(getString(R.string.goods_not_data));
                        onLoad();
                    }else if(tag == 3){
                        // Undoes the increment from onLoadMore, so the next load-more asks for the
                        // same page again. For example, offset 3 with no rows falls back to 2, and
                        // the next attempt sends now_page 3 once more.
                        offset --;
                        showToast(getString(R.string.goods_not_more_data));
                        onLoad();
                    }else {
                        show_noData.setVisibility(View.VISIBLE);
                        llay_version_id.setVisibility(View.GONE);
                        stopProgressDialog();
                        listView.setAdapter(null);
                    }
                }
                break;

            default:
                break;
            }
        };
    };

    @Override
    public void onRefresh() {
        if(isNetworkConnected(getApplicationContext())){
            // Restarts paging, so the next load-more asks for page 1.
            offset = 0;
            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("business_id", getString(R.string.business_id));
            currentMap.put("now_page", String.valueOf(0));
            currentMap.put("page_num", String.valueOf(count));
            fillData(2, currentMap);
        }else{
            // Offline, the pull header is stopped here because no result will come back to reach
            // onLoad.
            listView.stopRefresh();
            showToast(getString(R.string.net_work_not_use));
        }
    }

    @Override
    public void onLoadMore() {
        if(isNetworkConnected(getApplicationContext())){
            // Raised before the request is sent. After two load-mores that brought rows, for
            // example, now_page is 2 with page_num 10.
            offset ++;
            currentMap.put("platform_id", getString(R.string.platform_id));
            currentMap.put("business_id", getString(R.string.business_id));
            currentMap.put("now_page", "" + offset);
            currentMap.put("page_num", "" + count);
            fillData(3, currentMap);
        }else{
            listView.stopLoadMore();
            showToast(getString(R.string.net_work_not_use));
        }
        
    }
    
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The key "1" holds the time of the previous load. If it is more than 180000 ms (3
        // minutes) old, the label shows that time formatted; otherwise it shows "刚刚". For example,
        // a previous load 5 minutes ago gives 300000 ms, so the formatted time is shown. The
        // current time is saved only afterwards, so the label describes the previous load rather
        // than this one.
        long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(), "1");
        long nowTime = System.currentTimeMillis();
        if(nowTime - time > 180000) {
            listView.setRefreshTime(StringUtil.pareHMSData(time));
        } else {
            listView.setRefreshTime("刚刚");
        }
        SharePerfenceUtil.setUpdateTime(getApplicationContext(), System.currentTimeMillis(), "1");
    }
    
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions run one ahead of adapter rows, so position 0 is ignored and position
            // 1 opens adapter item 0.
            if(position-1 > -1){
                MerchantListBean merchantListBean = (MerchantListBean)adapter.getItem(position-1);
                Intent in = new Intent(getApplicationContext(), MerchantInfoActivity.class);
                in.putExtra("merchant_id", merchantListBean.getId());
                startActivity(in);
            }
        }
    };


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Closes the progress dialog 500 ms after an offline retry that found no
                    // cache, then cancels the timer so its thread ends.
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
        };
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down exits via exitSystem; every other key reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitSystem();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
