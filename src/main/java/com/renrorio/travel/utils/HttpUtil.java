/*
 * Builds a URL-encoded body from a map, posts it with ten-second connect and read timeouts, and
 * reads the whole reply as UTF-8 text. Callers get null rather than an exception, even for a null
 * map, so they must check the result for null.
 */
package com.renrorio.travel.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form to the server.
 */
public class HttpUtil {
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Posts the parameters as a UTF-8 form (a null value goes as empty) and returns the body, or
	 * null on any failure or a status other than 200.
	 */
	public String doPost(String url, Map<String, String> pram) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Each key and value is encoded on its own and joined with '&', e.g. {a=1, b=x y}
			// gives a=1&b=x+y; the pair order follows the map's iteration order.
			for (Map.Entry<String, String> e : pram.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				form.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			// Must be set before getOutputStream so the connection sends a body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
