/*
 * Holds app-wide constants and shared static state. It defines broadcast action strings for
 * Intents between screens, plus server and storage paths built from the external storage root. It
 * also holds static order lists that adapters update in place.
 */
package com.renrorio.travel.constant;

import com.renrorio.travel.beans.Order;

import java.util.ArrayList;
import java.util.List;

// 常量类
public class Constant {
	public final static String CLASS = "Travel.classical";

	public final static String CLASS_GOODS = "Travel.classical_goods";
	public final static String CHOICE = "Travel.Choice";
	// 操作成功默认标志
	public final static int OPERATE_SUCCEED = 1000;
	public static String ip_address = "http://www.appserver.example";

	// 下载apk路径、图片缓存路径、截屏、分享
	public static String DOWN_APK_PATH = Constant.ip_address+"/esunIndustry/Public/file/Travel.apk";
	/**
	 * Read once at class load; the cache, share, screenshot and apk paths below are all
	 * concatenated from it.
	 */
	public static String ROOT_PATH = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String IMG_CACHE_PATH =Constant.ROOT_PATH+"/Travel/"+"cache"+'/';
	public static String PRINTSCREEN_PATH = Constant.ROOT_PATH+"/Travel/"+"share"+"/"+"PrintScreen.png";
	public static String SHARE_PATH = Constant.ROOT_PATH+"/Travel/"+"share"+"/"+"share.png";
	public static String APK_PATH = Constant.ROOT_PATH+"/Travel/"+"apk"+"/"+"Travel.apk";
	public static String SHOW_CONTENT="我们正在推出贵州旅游网新产品，更多精彩点击下载客户端查看";

	// 购物车更新 广播
	public static final String SHOPCAR_UPDATE = "Travel.shopcar_update";
	// 购物车全选 广播
	public static final String SHOPCAR_UPDATE_SELECT = "Travel.shopcar_update_select";
	public static final String SHOPCAR_EDIT = "Travel.shopcar_edit";
	// 购物车删除
	public static final String SHOPCAR_DEL = "Travel.shopcar_del";
	public static final String SHOPCAR_SUBMIT = "Travel.shopcar_submit";
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

	public static final String SHOPCAR_SUBMIT_BACK = "Travel.shopcar_submit_back";

	public static final String PICTURE_ALBUM_PATH = android.os.Environment
			.getExternalStorageDirectory() + "/Travel/";
	public static final String ADDRESS_DEL = "Travel.address_del";
	/**
	 * Sent by the submit-order quantity dialog with "type", "tag" and "money" extras.
	 */
	public static final String SUBMITORDER_UPDATE = "Travel.submitorder_update";

	/**
	 * The submit-order adapter indexes this list by order position and then by item position, so
	 * its order must match the lists shown on screen.
	 */
	public static List<Order> cacheOrderlist = new ArrayList<Order>();
	public static List<Order> cacheShopcarlist = new ArrayList<Order>();

	public static Boolean flag = true;
	public static Boolean dbadlocked = false;
	public static Boolean dbgoodslocked = false;
	public static String BAIDU = "YOUR_BAIDU_API_KEY";

}
