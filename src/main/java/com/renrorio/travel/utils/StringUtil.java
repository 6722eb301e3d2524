/*
 * Turns millisecond times and second-based server strings into dates in the device's default time
 * zone, using a new SimpleDateFormat for each call.
 */
package com.renrorio.travel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the times the screens show.
 */
public class StringUtil {

	/**
	 * A time in milliseconds as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String pareHMSData(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * A server time, unix seconds as a string, as "yyyy-MM-dd"; text that is not a number is
	 * given back as it is.
	 */
	public static String pareData(String seconds) {
		try {
			// Seconds times 1000 give milliseconds, e.g. " 60 " trims to 60 and becomes 60000;
			// null or non-numeric text falls to the catch and comes back unchanged.
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds.trim()) * 1000));
		} catch (Exception e) {
			return seconds;
		}
	}
}
