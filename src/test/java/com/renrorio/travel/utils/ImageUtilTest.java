/*
 * Loads one backend image through ImageUtil.loadImage three times: from an empty cache, from a
 * cache file holding no picture, and from a url with nothing behind it. Each time it checks what
 * is returned at once and what the callback later hears.
 */
package com.renrorio.travel.utils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Looper;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The image file cache the home carousel and the detail screens load through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

	@Test
	public void aDownloadIsKeptUnderItsPathWhichLaterLoadsServeUnlessItIsNoPicture() throws Exception {
		Host.backend();
		String url = Host.app().getString(R.string.ip) + "img/ad1.png";
		// The cache file is named by the md5 of the url.
		File file = new File(Host.app().getCacheDir(), ImageUtil.md5(url));
		List<Bitmap> told = new ArrayList<Bitmap>();
		ImageUtil.ImageCallback callback = (bitmap, path) -> {
			// The callback must run on the main looper and be given the cache file's path.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			assertEquals(file.getPath(), path);
			told.add(bitmap);
		};
		// Nothing is cached yet, so the call returns null and the download reports later.
		assertNull(ImageUtil.loadImage(file.getPath(), url, callback));
		assertTrue(Host.idleUntil(() -> told.size() == 1, 10000));
		assertEquals(new File("stubs/backend/img/ad1.png").length(), file.length());
		// A second load is served from the file at once.
		assertEquals(told.get(0).getWidth(), ImageUtil.loadImage(file.getPath(), url, callback).getWidth());

		FileWriter broken = new FileWriter(file);
		broken.write("no picture");
		broken.close();
		// A file that does not decode is treated as missing: the call returns null now, and a
		// fresh download delivers a bitmap.
		assertNull(ImageUtil.loadImage(file.getPath(), url, callback));
		assertTrue(Host.idleUntil(() -> told.size() == 2, 10000));
		assertNotNull(told.get(1));

		file.delete();
		ImageUtil.loadImage(file.getPath(), url.replace("ad1", "none"), callback);
		assertTrue(Host.idleUntil(() -> told.size() == 3, 10000));
		assertNull(told.get(2));
		// A url with nothing behind it gives a null bitmap and leaves no file behind.
		assertFalse(file.exists());
	}
}
