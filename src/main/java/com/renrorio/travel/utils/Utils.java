/*
 * Turns server JSON into beans by reflection: each analy method picks the top-level key of its
 * reply and hands the object or array under it to toBean or toList, which match JSON keys to field
 * names. toJson does the reverse for ListCacheHelper, so whatever toJson writes, toBean must read
 * back. analyShareContent writes Constant fields instead of returning a bean.
 */
package com.renrorio.travel.utils;

import com.renrorio.travel.beans.AdvertisementBean;
import com.renrorio.travel.beans.Address;
import com.renrorio.travel.beans.ClassBeans;
import com.renrorio.travel.beans.CollectListBean;
import com.renrorio.travel.beans.Comment;
import com.renrorio.travel.beans.GoodsInfoBean;
import com.renrorio.travel.beans.GoodsListBean;
import com.renrorio.travel.beans.ImgBean;
import com.renrorio.travel.beans.InformationBean;
import com.renrorio.travel.beans.LoginInfo;
import com.renrorio.travel.beans.MerchantInfoBean;
import com.renrorio.travel.beans.MerchantListBean;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.beans.PlatformAdBean;
import com.renrorio.travel.beans.SearchList;
import com.renrorio.travel.beans.Version;
import com.renrorio.travel.constant.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the server's answers. A list comes as {"name": [ {...} ]}, one object as
 * {"name": {...}}, an action's answer as {"callback": "1"}; the keys of an object are the
 * bean's field names. A reply of another shape throws JSONException.
 */
public class Utils {

	public static String analyCheck(String res) throws JSONException {
		// Throws JSONException when the reply has no "callback" key.
		return new JSONObject(res).getString("callback");
	}

	public static LoginInfo analyLoginInfo(String res) throws JSONException {
		return object(res, "login", LoginInfo.class);
	}

	public static List<GoodsListBean> analyGoodsList(String res) throws JSONException {
		return list(res, "goods_list", GoodsListBean.class);
	}

	public static GoodsInfoBean analyGoodsInfo(String res) throws JSONException {
		return object(res, "goods_info", GoodsInfoBean.class);
	}

	public static List<ImgBean> analyImgBean(String res) throws JSONException {
		// The list key in this reply is "get_fiel"; it must match the server's spelling exactly.
		return list(res, "get_fiel", ImgBean.class);
	}

	public static List<Comment> analyCommentList(String res) throws JSONException {
		return list(res, "comment_list", Comment.class);
	}

	public static List<AdvertisementBean> analyAdvertisement(String res) throws JSONException {
		return list(res, "advertisement", AdvertisementBean.class);
	}

	/**
	 * Can return ArrayList rather than List because list builds an ArrayList.
	 */
	public static ArrayList<PlatformAdBean> analyPlatformAdBeanList(String res) throws JSONException {
		return list(res, "getPlatformAd", PlatformAdBean.class);
	}

	public static List<SearchList> analySearchList(String res) throws JSONException {
		return list(res, "search", SearchList.class);
	}

	public static List<InformationBean> analyInformationList(String res) throws JSONException {
		return list(res, "dynamic_list", InformationBean.class);
	}

	public static InformationBean analyInformation(String res) throws JSONException {
		return object(res, "dynamic_info", InformationBean.class);
	}

	public static List<MerchantListBean> analyMerchantList(String res) throws JSONException {
		return list(res, "enterprise_subbranch_list", MerchantListBean.class);
	}

	public static MerchantInfoBean analyMerchantInfo(String res) throws JSONException {
		return object(res, "subbranch_info", MerchantInfoBean.class);
	}

	public static List<CollectListBean> analyCollectList(String res) throws JSONException {
		return list(res, "collect_list", CollectListBean.class);
	}

	/**
	 * Categories or areas, under the name of the list asked for.
	 */
	public static List<ClassBeans> analygetInforClassList(String res, String name) throws JSONException {
		// The caller passes the key, so one parser serves every ClassBeans list, e.g. name "area"
		// reads {"area": [...]}.
		return list(res, name, ClassBeans.class);
	}

	/**
	 * Orders or cart groups, under the name of the list asked for, each with its goods in
	 * orderList.
	 */
	public static ArrayList<Order> analygetOrderList(String res, String name) throws JSONException {
		// Each Order's list field is filled by toBean's recursion into toList, which takes the
		// goods class from the field's generic type.
		return list(res, name, Order.class);
	}

	public static Order analyOrderInfo(String res) throws JSONException {
		return object(res, "getOrderInfo", Order.class);
	}

	public static Order analySubmitOrder(String res) throws JSONException {
		return object(res, "submitOrder", Order.class);
	}

	public static ArrayList<Address> analyAddress(String res) throws JSONException {
		return list(res, "getAddressList", Address.class);
	}

	/**
	 * Null when there is no reply.
	 */
	public static Version analyversion(String res) throws JSONException {
		// A null or empty reply means no answer and returns null, instead of letting the
		// JSONObject constructor throw.
		if (res == null || "".equals(res)) {
			return null;
		}
		return object(res, "get_version", Version.class);
	}

	/**
	 * Puts the share text and the download link into Constant; no reply leaves them as they are.
	 */
	public static void analyShareContent(String res) throws JSONException {
		if (res == null || "".equals(res)) {
			return;
		}
		// getJSONObject and getString throw when a key is missing; a reply without "path" still
		// sets SHOW_CONTENT before it throws.
		JSONObject share = new JSONObject(res).getJSONObject("share");
		Constant.SHOW_CONTENT = share.getString("content");
		Constant.DOWN_APK_PATH = share.getString("path");
	}

	/**
	 * Throws when the reply lacks the key or holds something other than an object under it.
	 */
	private static <T> T object(String res, String name, Class<T> type) throws JSONException {
		return toBean(new JSONObject(res).getJSONObject(name), type);
	}

	/**
	 * Throws when the reply lacks the key or holds something other than an array under it.
	 */
	private static <T> ArrayList<T> list(String res, String name, Class<T> type) throws JSONException {
		return toList(new JSONObject(res).getJSONArray(name), type);
	}

	public static <T> ArrayList<T> toList(JSONArray array, Class<T> type) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toBean(array.getJSONObject(i), type));
		}
		return list;
	}

	/**
	 * Sets each String, int or list field of a new bean from the key of the same name; a key
	 * that is missing or null leaves the field unset.
	 */
	public static <T> T toBean(JSONObject o, Class<T> type) throws JSONException {
		try {
			// Needs an accessible no-argument constructor; the reflection errors are rethrown as
			// JSONException, so callers handle a single exception type.
			T bean = type.newInstance();
			// getDeclaredFields leaves out inherited fields, so only fields declared in the bean
			// class itself are filled.
			for (Field f : type.getDeclaredFields()) {
				String name = f.getName();
				// isNull is true for a missing key and for JSON null alike, so the field keeps its
				// default: null for a String or List, 0 for an int.
				if (Modifier.isStatic(f.getModifiers()) || o.isNull(name)) {
					continue;
				}
				f.setAccessible(true);
				// Every field that is neither int nor a List is set from getString, so such bean
				// fields must be String.
				if (f.getType() == int.class) {
					f.setInt(bean, o.getInt(name));
				} else if (List.class.isAssignableFrom(f.getType())) {
					// The element class comes from the field's declared type argument, e.g.
					// List<GoodsListBean> gives GoodsListBean, so list fields must be declared
					// with one.
					Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
					f.set(bean, toList(o.getJSONArray(name), item));
				} else {
					f.set(bean, o.getString(name));
				}
			}
			return bean;
		} catch (InstantiationException e) {
			throw new JSONException(e.toString());
		} catch (IllegalAccessException e) {
			throw new JSONException(e.toString());
		}
	}

	/**
	 * The reverse of toBean: the bean's set fields under their names.
	 */
	public static JSONObject toJson(Object bean) throws JSONException {
		JSONObject o = new JSONObject();
		try {
			// Fields are written under their own names, the same ones toBean reads, so a cached
			// bean comes back with the same values.
			for (Field f : bean.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				f.setAccessible(true);
				Object value = f.get(bean);
				// Each list item becomes a nested JSON object, the shape toBean's list branch
				// reads back.
				if (value instanceof List) {
					JSONArray array = new JSONArray();
					for (Object item : (List<?>) value) {
						array.put(toJson(item));
					}
					value = array;
				}
				// putOpt skips a null value, so an unset field is left out and reads back as
				// unset; int fields are always written.
				o.putOpt(f.getName(), value);
			}
		} catch (IllegalAccessException e) {
			throw new JSONException(e.toString());
		}
		return o;
	}
}
