/*
 * Static helpers shared by the tests: the backend replacement and posts to it, a fresh logged-in
 * user, the network state, a location fix, running the main looper against the wall clock, and
 * reading what the screen shows. idleUntil is the core of it: nextStarted and settle wait through
 * it, and the tests use it to wait for the results that the app's background requests post to the
 * main thread.
 */
package com.renrorio.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrorio.travel.activity.MainActivity;
import com.renrorio.travel.beans.LoginInfo;
import com.renrorio.travel.shadows.SimulatedGeocoder;
import com.renrorio.travel.utils.HttpUtil;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.ThreadPoolManager;
import com.renrorio.travel.utils.Utils;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app in its host the way a user's device would: the network, a location fix, the main
 * thread, and what the screen shows.
 */
public final class Host {
	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the backend replacement on this machine, where the app's ip setting points, once
	 * per JVM.
	 */
	public static void backend() {
		BackendServer.start(app().getString(R.string.ip));
	}

	/**
	 * Posts to the backend replacement as the app does (endpoint: the name of an R.string *_url
	 * resource); returns the body, or null.
	 */
	public static String post(int url, String... keysAndValues) {
		// platform_id and business_id go in first, so a key given again in keysAndValues replaces
		// them. keysAndValues must hold pairs; an odd count throws ArrayIndexOutOfBoundsException.
		Map<String, String> pram = new HashMap<String, String>();
		pram.put("platform_id", app().getString(R.string.platform_id));
		pram.put("business_id", app().getString(R.string.business_id));
		for (int i = 0; i < keysAndValues.length; i += 2) {
			pram.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// The URL is the ip string with the endpoint string appended.
		return new HttpUtil().doPost(app().getString(R.string.ip) + app().getString(url), pram);
	}

	/**
	 * Registers a user of its own on the backend replacement and keeps them as the logged-in user,
	 * as the login screen does; each call gives a new phone, so tests do not share a user's data.
	 */
	public static LoginInfo newUser() {
		// The eight digits come from a microsecond count: a nanoTime of 123456789012345 gives
		// 123456789012, then 56789012, so tel is 13956789012.
		String tel = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		// The register answer is ignored; only the login that follows has to succeed.
		post(R.string.register_url, "tel", tel, "pwd", "secret");
		try {
			LoginInfo user = Utils.analyLoginInfo(post(R.string.login_url, "tel", tel, "pwd", "secret"));
			SharePerfenceUtil.setUserInfo(app(), user);
			return user;
		} catch (JSONException e) {
			// An unparsable login answer fails the calling test at once.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The activity of a tab of the main screen, after making it the current tab.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(MainActivity main, int index) {
		TabHost tabs = ((TabActivity) main).getTabHost();
		tabs.setCurrentTab(index);
		// setCurrentTab has the local activity manager create the tab's activity, so it can be
		// read by tag right after. A wrong T fails only at the caller's assignment.
		return (T) main.getLocalActivityManager().getActivity(tabs.getCurrentTabTag());
	}

	/**
	 * No active network: the app's offline paths.
	 */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees no network.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * A connected network again, after offline().
	 */
	public static void online() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	/**
	 * Runs the main thread, where background work posts its results, with its clock moving as
	 * real time passes (delayed messages, scrolls), until done holds; false when it still does not
	 * after the timeout.
	 */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
		long last = System.currentTimeMillis();
		long end = last + timeoutMillis;
		while (true) {
			long now = System.currentTimeMillis();
			// Each pass advances the looper by the real time since the previous pass, so delayed
			// messages run when they would on a device.
			shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
			last = now;
			// done is checked before the timeout, so a timeout of 0 still gives one pass and one
			// check.
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The sleep lets background threads move on between passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Waits until the app's request pool is idle and runs what it posted, so the requests a test
	 * started end in it, not in the next test.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = ReflectionHelpers.getField(ThreadPoolManager.getInstance(), "service");
		// The pool is read from ThreadPoolManager's private service field; when active plus queued
		// tasks reach 0, every request has ended.
		idleUntil(() -> pool.getActiveCount() + pool.getQueue().size() == 0, 10000);
		// One further pass runs whatever the last tasks posted.
		idleUntil(() -> true, 0);
	}

	/**
	 * The next activity the app started, waiting for it up to the timeout; null when none.
	 */
	public static Intent nextStarted(long timeoutMillis) {
		final Intent[] next = new Intent[1];
		// The array carries out the value that the lambda takes from the started-activity queue.
		idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMillis);
		return next[0];
	}

	/**
	 * A location fix from the device's GPS, with the city the geocoder finds there.
	 */
	public static void locate(double latitude, double longitude, String city) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		// The geocoder's answer is in place before the fix is delivered, so a lookup made on that
		// fix finds the city.
		SimulatedGeocoder.place(Collections.singletonList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the listeners of the GPS provider.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/**
	 * The texts of the shown text views under the root, in screen order.
	 */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> texts) {
		// Hidden views and their subtrees are skipped, and so are views laid out with zero height;
		// views not yet laid out are kept.
		if (view.getVisibility() != View.VISIBLE || (view.isLaidOut() && view.getHeight() == 0)) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// Children are walked depth first, in child order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
