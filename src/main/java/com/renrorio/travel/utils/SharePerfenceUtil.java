/*
 * Reads and writes one private preferences file named "travel"; each setter commits at once, so
 * the value is on disk before it returns. Getters never return null objects: missing user text
 * turns into null, missing city text into empty strings and missing times into 0. clear wipes
 * every key, user and settings alike.
 */
package com.renrorio.travel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.travel.beans.City;
import com.renrorio.travel.beans.LoginInfo;

/**
 * What the app keeps between starts: the user, the located city, the list update times, the
 * version check and the platform ad's hiding time.
 */
public class SharePerfenceUtil {
	private static final String NAME = "travel";
	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Never null; a field that was not saved is null, so no user gives a null id.
	 */
	public static LoginInfo getUserInfo(Context context) {
		SharedPreferences sp = get(context);
		LoginInfo info = new LoginInfo();
		info.setId(sp.getString("user_id", null));
		info.setName(sp.getString("user_name", null));
		info.setTel(sp.getString("user_tel", null));
		info.setImg(sp.getString("user_img", null));
		return info;
	}

	/**
	 * Null logs the user out.
	 */
	public static void setUserInfo(Context context, LoginInfo info) {
		SharedPreferences.Editor editor = get(context).edit();
		if (info == null) {
			// All four keys are removed together, so a later getUserInfo sees no user at all
			// rather than a partial one.
			editor.remove("user_id").remove("user_name").remove("user_tel").remove("user_img");
		} else {
			editor.putString("user_id", info.getId()).putString("user_name", info.getName())
					.putString("user_tel", info.getTel()).putString("user_img", info.getImg());
		}
		editor.commit();
	}

	/**
	 * An unsaved city gives empty strings, not null, so callers can compare its fields without a
	 * null check.
	 */
	public static City getLocationInfo(Context context) {
		SharedPreferences sp = get(context);
		City city = new City();
		city.setName(sp.getString("city_name", ""));
		city.setLat(sp.getString("city_lat", ""));
		city.setLon(sp.getString("city_lon", ""));
		return city;
	}

	public static void setLocationInfo(Context context, City city) {
		get(context).edit().putString("city_name", city.getName()).putString("city_lat", city.getLat())
				.putString("city_lon", city.getLon()).commit();
	}

	/**
	 * When the list saved under the key was last updated; 0 if never.
	 */
	public static long getUpdateTime(Context context, String key) {
		// The prefix keeps each list's time apart, e.g. key "goods" is stored as
		// "update_time_goods".
		return get(context).getLong("update_time_" + key, 0);
	}

	public static void setUpdateTime(Context context, long time, String key) {
		get(context).edit().putLong("update_time_" + key, time).commit();
	}

	/**
	 * Saves the version check's result and its time, which getVersionTime gives back.
	 */
	public static void saveState(Context context, boolean state) {
		get(context).edit().putBoolean("version_state", state)
				.putLong("version_time", System.currentTimeMillis()).commit();
	}

	/**
	 * When the version was last checked; 0 if never.
	 */
	public static long getVersionTime(Context context) {
		return get(context).getLong("version_time", 0);
	}

	/**
	 * Hides the platform ad for the given number of hours from now.
	 */
	public static void saveAdTime(Context context, int hour) {
		get(context).edit().putLong("ad_hidden_until", System.currentTimeMillis() + hour * HOUR).commit();
	}

	/**
	 * Whether the time the platform ad was hidden for has passed.
	 */
	public static boolean getShouldAdShow(Context context) {
		// Before any saveAdTime the stored value is 0, so the ad shows; after saveAdTime(context,
		// 2) it stays hidden for 7,200,000 ms.
		return System.currentTimeMillis() >= get(context).getLong("ad_hidden_until", 0);
	}

	/**
	 * Removes every key in the file, including the user, the city, the update times and the ad
	 * setting.
	 */
	public static void clear(Context context) {
		get(context).edit().clear().commit();
	}
}
