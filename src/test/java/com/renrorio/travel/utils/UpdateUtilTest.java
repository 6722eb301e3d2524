/*
 * Starts UpdateUtil on a bare activity with the backend's version reply, accepts the offer, and
 * checks that a download from a missing file only raises the failure toast. The static download
 * path is swapped for the test and restored afterwards.
 */
package com.renrorio.travel.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The update offer: its notes, and a download that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {

	@Test
	public void theOfferShowsItsNotesAndAFailedDownloadIsToldAndInstallsNothing() throws Exception {
		Host.backend();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The path is restored in finally, so the swapped value cannot leak into other tests even
		// when an assertion fails.
		String link = Constant.DOWN_APK_PATH;
		Constant.DOWN_APK_PATH = Host.app().getString(R.string.ip) + "file/Gone.apk";
		try {
			new UpdateUtil(activity, Utils.analyversion(Host.post(R.string.get_version_url)));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1. 新增购物车合并下单"));
			// Accepting the offer starts the download.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			String fail = Host.app().getString(R.string.version_download_fail);
			assertTrue(Host.idleUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast()), 10000));
			// No activity is started after the failed download.
			assertNull(shadowOf(Host.app()).getNextStartedActivity());
		} finally {
			Constant.DOWN_APK_PATH = link;
		}
	}
}
