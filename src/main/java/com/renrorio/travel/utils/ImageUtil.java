/*
 * Returns an image from its cache file at once when the file decodes; otherwise it starts a
 * background download on the shared pool and reports later on the main thread through
 * ImageCallback. Callers choose the cache path, which md5 of the URL can name, and must treat a
 * null return as pending or absent.
 */
package com.renrorio.travel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Loads the images of the screens through a file cache.
 */
public class ImageUtil {

	/**
	 * Told on the main thread when a download ends; bitmap is null when it failed.
	 */
	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	/**
	 * The md5 of the text in lower-case hex, the cache file name of an image URL.
	 */
	public static String md5(String text) {
		try {
			// String.valueOf turns a null text into "null" rather than failing.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each byte as two hex digits, e.g. the byte -1 becomes
				// "ff" rather than a negative value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the bitmap cached at path; otherwise downloads url to path off the main thread,
	 * returns null and hands the bitmap, decoded on the main thread, and path to the callback.
	 */
	public static Bitmap loadImage(final String path, final String url, final ImageCallback callback) {
		if (new File(path).exists()) {
			// A file that exists but does not decode falls through and is downloaded again.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				return bitmap;
			}
		}
		// With no URL there is nothing to fetch, and the callback is never called.
		if (url == null || "".equals(url)) {
			return null;
		}
		// Bound to the main looper, so the callback runs on the main thread even when loadImage is
		// called from a worker.
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				final boolean done = download(path, url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The file is decoded only after a successful download; path is passed
						// back so the caller can tell which request finished.
						callback.loadImage(done ? BitmapFactory.decodeFile(path) : null, path);
					}
				});
			}
		});
		return null;
	}

	/**
	 * Writes to a ".part" file and renames it only when the copy is complete, so a cut download
	 * never leaves a partial image at path for loadImage to find.
	 */
	private static boolean download(String path, String url) {
		File file = new File(path);
		File part = new File(path + ".part");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return part.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			part.delete();
			return false;
		}
	}
}
