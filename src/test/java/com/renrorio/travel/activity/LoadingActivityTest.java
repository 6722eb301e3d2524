/*
 * Robolectric tests of the start screen, launched with the same intent the launcher would use.
 * Offline, it shows a toast and opens the main screen only after its timer. Back before the timer
 * leaves without opening it. A location fix from SimulatedGeocoder opens it early, saves the city
 * and sets the share text and APK link held in Constant.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.City;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.shadows.SimulatedGeocoder;
import com.renrorio.travel.utils.SharePerfenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The start job, through the start screen the manifest launches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatedGeocoder.class)
public class LoadingActivityTest {

	/**
	 * Asserts that the manifest's launch intent targets LoadingActivity, so each test starts the
	 * app the way the launcher does.
	 */
	private Intent launcher() {
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
		return launch;
	}

	@Test
	public void offlineTellsTheUserAndOpensTheMainScreenAfterItsTimer() {
		long start = System.currentTimeMillis();
		Host.offline();
		Robolectric.buildActivity(LoadingActivity.class, launcher()).setup();
		assertEquals(Host.app().getString(R.string.net_work_not_use), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), Host.nextStarted(8000).getComponent().getClassName());
		// At least 3 s must have passed before the main screen opened.
		assertTrue(System.currentTimeMillis() - start >= 3000);
	}

	@Test
	public void backBeforeTheTimerLeavesWithoutOpeningTheMainScreen() {
		Host.offline();
		ActivityController<LoadingActivity> start = Robolectric.buildActivity(LoadingActivity.class, launcher()).setup();
		// Sends a full down-and-up pair, as a real back press does.
		start.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		start.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(start.get().isFinishing());
		// Running the rest of the lifecycle makes sure a pending timer has had its chance; nothing
		// may start within 4 s.
		start.pause().stop().destroy();
		assertNull(Host.nextStarted(4000));
	}

	@Test
	public void aLocationFixSavesItsCityAndOpensTheMainScreenAndTheShareTextAndLinkAreKept() {
		Host.backend();
		// Cleared so the wait below can only pass once this start sets it again.
		Constant.DOWN_APK_PATH = null;
		Robolectric.buildActivity(LoadingActivity.class, launcher()).setup();
		Host.locate(26.5, 106.75, "贵阳市");
		// Well before the six-second fallback: the geocoded city opens it.
		assertEquals(MainActivity.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
		City city = SharePerfenceUtil.getLocationInfo(Host.app());
		assertEquals("贵阳市", city.getName());
		// The coordinates are saved as strings.
		assertEquals("26.5", city.getLat());
		assertEquals("106.75", city.getLon());
		assertTrue(Host.idleUntil(() -> Constant.DOWN_APK_PATH != null, 10000));
		assertEquals(Host.app().getString(R.string.ip) + "file/Travel.apk", Constant.DOWN_APK_PATH);
		assertTrue(Constant.SHOW_CONTENT.startsWith("我在用这款贵州旅游购物应用"));
	}
}
