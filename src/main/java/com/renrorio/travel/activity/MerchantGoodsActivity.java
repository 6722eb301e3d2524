/*
 * Lists the goods of one merchant, chosen by the merchant_id and type extras of the starting
 * intent. Only when the network is up does onCreate open the progress dialog and call getNetData.
 * getNetData posts the two extras, with the platform and business ids, on the thread pool and
 * sends the parsed list to handler. handler shows the list or a no-data toast and then closes the
 * dialog. Tapping a row opens GoodsInfoActivity with that row's goods id and the same type.
 */
package com.renrorio.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.travel.R;
import com.renrorio.travel.adapter.GoodsListAdapter;
import com.renrorio.travel.beans.GoodsListBean;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MerchantGoodsActivity extends StsActivity {
    ListView listView;
    GoodsListAdapter adapter;
    ThreadPoolManager manager;
    /**
     * Written by the background task and again by handler, and read by the click listener with
     * list positions. A plain ListView has no header, so positions match list indexes.
     */
    List<GoodsListBean> goodsListBeans;

    String type, merchant_id;

    ImageView back_img_id;
    TextView page_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_goods);
        manager = ThreadPoolManager.getInstance();
        getIntentData();
        init();
        if(isNetworkConnected(getApplicationContext())){
            startProgressDialog();
            getNetData();
        }
    }

    private void getIntentData() {
        // getStringExtra returns null for a missing extra, and that null is put into the request
        // map as it is.
        type = getIntent().getStringExtra("type");
        merchant_id = getIntent().getStringExtra("merchant_id");
    }

    private void init() {

        listView = (ListView) findViewById(R.id.goods_listView);

        setEvent();
    }

    private void setEvent() {
        listView.setOnItemClickListener(listOnItemClickListener);
    }

    private void getNetData() {
        // manager is null after onDestroy, so a call made then queues nothing.
        if (manager != null) {
            manager.addTask(new Runnable() {
                @Override
                public void run() {
                    String res;
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("platform_id", getString(R.string.platform_id));
                    pram.put("business_id", getString(R.string.business_id));
                    pram.put("e_uid", merchant_id);
                    pram.put("type", type);
                    res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_list_url)), pram);
                    Log.i("wowo", "r"+merchant_id+"b"+type);
                    Log.i("wowo", "t"+res);
                    // A null or empty response, or a JSONException, leaves goodsListBeans
                    // unchanged. The message then carries its previous value, which is null on the
                    // first request.
                    if(res != null){
                        if(!"".equals(res)){
                            try {
                                goodsListBeans = Utils.analyGoodsList(res);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Message msg = Message.obtain();
                    msg.obj = goodsListBeans;
                    msg.what = Constant.OPERATE_SUCCEED;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checks the row's element, not the list. Clicks can arrive only after handler has set
            // an adapter, and it sets one only for a non-empty list.
            if(goodsListBeans.get(position) != null) {
                Intent in = new Intent(getApplicationContext(), GoodsInfoActivity.class);
                in.putExtra("goods_id", goodsListBeans.get(position).getId());
                in.putExtra("type", type);
                Log.i("wowo", goodsListBeans.get(position).getId());
                startActivity(in);
            }
        }
    };

    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.OPERATE_SUCCEED:
                    goodsListBeans = (List<GoodsListBean>) msg.obj;
                    // stopProgressDialog runs after both branches, for empty and non-empty results
                    // alike.
                    if(goodsListBeans != null && goodsListBeans.size() != 0){
                        adapter = new GoodsListAdapter(getApplicationContext(), goodsListBeans);
                        listView.setAdapter(adapter);
                    }else{
                        showToast(getString(R.string.not_hint_data));
                    }
                    stopProgressDialog();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager = null;
    }
}
