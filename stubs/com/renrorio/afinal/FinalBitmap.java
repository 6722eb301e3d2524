/*
 * Stand-in for the afinal library's image loader, which cannot be had here: downloads a URL's
 * image off the main thread, then decodes it and sets it on the view on the main thread.
 */
package com.renrorio.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/**
	 * Every call downloads the image again, with no memory or disk cache, unlike afinal, which
	 * caches loaded bitmaps; create likewise ignores its context.
	 */
	public void display(final ImageView view, final String url) {
		view.setTag(url);
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final byte[] data = load(url);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// A view reused for another URL meanwhile keeps that one.
						Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
						if (bitmap != null && url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static byte[] load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
