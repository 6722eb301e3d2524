/*
 * Builds a five-tab bottom bar in which each tab hosts its own activity and is drawn by
 * composeLayout as an icon whose ImageView is kept in imageList in tab order. onTabChanged relies
 * on that order: it resets all five icons to their plain drawables, highlights the chosen one and
 * calls moveTopSelect, which slides a marker view from the previous tab to the new one. The
 * marker's first placement goes through initSelectTabHandle after a delay, because it needs the
 * laid-out tab positions.
 */
package com.renrorio.travel.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.renrorio.travel.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {

    private TabHost tabHost;
    private int mCurSelectTabIndex = 0;
    int statusBarHeight;
    /**
     * Index i holds the icon of tab i because composeLayout appends in the order tabs are added;
     * onTabChanged uses the fixed indexes 0 to 4.
     */
    public List<ImageView> imageList = new ArrayList<ImageView>();

    private final int INIT_SELECT = 0;  //初始显示当前选中的tab
    private final int DELAY_TIME = 500;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
    }

    /**
     * 初始化tabhost
     */
    private void init(){
        // 取得TabHost对象
        tabHost = getTabHost();
        // 初始化
        tabHost.setup();
        // 首页
        Intent homeIntent = new Intent(this, HomeActivity.class);
        // The tag "menu_tab" hosts HomeActivity and "home_tab" hosts InformationActivity, and
        // onTabChanged maps these tags to indexes 0 and 1. Only this tab starts with a highlighted
        // icon, as it is the one selected below.
        tabHost.addTab(tabHost.newTabSpec("menu_tab").setIndicator(
                composeLayout(R.drawable.home2_tabbar)).setContent(homeIntent));

        // 资讯
        Intent informationIntent = new Intent(this, InformationActivity.class);
        tabHost.addTab(tabHost.newTabSpec("home_tab").setIndicator(
                composeLayout(R.drawable.zixun1_tabbar)).setContent(
                informationIntent));

        // 商品
        Intent productIntent = new Intent(this, BuyGoodsActivity.class);
        tabHost.addTab(tabHost.newTabSpec("product_tab").setIndicator(
                composeLayout(R.drawable.goods1_tabbar)).setContent(
                productIntent));

        // 导航
        Intent navigationIntent = new Intent(this, MerchantActivity.class);
        tabHost.addTab(tabHost
                .newTabSpec("navigation_tab")
                .setIndicator(composeLayout(R.drawable.merchant1_tabbar))
                .setContent(navigationIntent));

        // 更多
        Intent moreIntent = new Intent(this, MoreActivity.class);
        tabHost.addTab(tabHost.newTabSpec("more_tab").setIndicator(
                composeLayout(R.drawable.more1_tabbar)).setContent(
                moreIntent));
        
        tabHost.setBackgroundResource(R.drawable.bottom_tabbar);// 设置背景图片

        // The listener is set after this call, so the first selection never reaches onTabChanged;
        // the preset icon and the delayed marker move cover it instead.
        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(this);

        initCurSelectTab();

    }

    /**
     * Desc:初始化
     */

    public void initCurSelectTab(){
        Message msg = new Message();
        msg.what = INIT_SELECT;
        // Delayed 500 ms so the tabs have been laid out; before layout getLeft and getWidth return
        // 0 and the marker would be placed wrongly.
        initSelectTabHandle.sendMessageDelayed(msg,DELAY_TIME);


    }
    @SuppressLint("HandlerLeak")
    private Handler initSelectTabHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_SELECT:
                    // Both the start and the end come from tab 0 here, so the marker is placed
                    // over the first tab rather than slid.
                    moveTopSelect(0);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Desc:设置顶部选中图标的动画效果
     * @param selectIndex
     */
    public void moveTopSelect(int selectIndex){
        View mTopSelectView = findViewById(R.id.tab_top_select);

        // Each position is the tab's centre minus half the marker's width. With 100 px tabs
        // starting at x = 0 and a 40 px marker, tab 0 gives 0 + 50 - 20 = 30 and tab 2 gives 200 +
        // 50 - 20 = 230.
        int startLeft = tabHost.getTabWidget().getChildAt(mCurSelectTabIndex).getLeft()
                +tabHost.getTabWidget().getChildAt(mCurSelectTabIndex).getWidth()/2-mTopSelectView.getWidth()/2;
        int endLeft = tabHost.getTabWidget().getChildAt(selectIndex).getLeft()
                +tabHost.getTabWidget().getChildAt(selectIndex).getWidth()/2-mTopSelectView.getWidth()/2;

        //View相对的当前位置（真实）
        TranslateAnimation animation = new TranslateAnimation(startLeft,endLeft - mTopSelectView.getLeft(),0,0);
        animation.setDuration(200);
        // Keeps the marker drawn at the end position after the 200 ms run, since a view animation
        // moves only the drawing, not the layout.
        animation.setFillAfter(true);
        mTopSelectView.bringToFront();
        mTopSelectView.startAnimation(animation);

        // The next call slides from this tab.
        mCurSelectTabIndex = selectIndex;
    }

    public View composeLayout(int imgId) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView iv = new ImageView(this);
        imageList.add(iv);
        iv.setImageResource(imgId);

        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, so the 5 px top and 10 px bottom gaps do not scale with screen
        // density.
        ll.setMargins(0, 5, 0, 10);
        layout.addView(iv, ll);
        return layout;
    }

    @Override
    public void onTabChanged(String tabId) {
        // A tag not matched below leaves all five icons plain and the marker where it was.
        imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.home1_tabbar));
        imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.zixun1_tabbar));
        imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.goods1_tabbar));
        imageList.get(3).setImageDrawable(getResources().getDrawable(R.drawable.merchant1_tabbar));
        imageList.get(4).setImageDrawable(getResources().getDrawable(R.drawable.more1_tabbar));
        if(tabId.equalsIgnoreCase("home_tab")){
            imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.zixun2_tabbar));
            moveTopSelect(1);
        }else if(tabId.equalsIgnoreCase("menu_tab")){
            imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.home2_tabbar));
            moveTopSelect(0);
        }else if(tabId.equalsIgnoreCase("product_tab")){
            imageList.get(2).setImageDrawable(getResources().getDrawable(R.drawable.goods2_tabbar));
            moveTopSelect(2);
        }else if(tabId.equalsIgnoreCase("navigation_tab")){
            imageList.get(3).setImageDrawable(getResources().getDrawable(R.drawable.merchant2_tabbar));
            moveTopSelect(3);
        }else if(tabId.equalsIgnoreCase("more_tab")){
            imageList.get(4).setImageDrawable(getResources().getDrawable(R.drawable.more2_tabbar));
            moveTopSelect(4);
        }
    }


}
