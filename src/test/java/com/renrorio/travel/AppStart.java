/*
 * Runs the app's start from the launch intent, through the start screen, to the tabbed main
 * screen, with Host supplying the backend, the location fix and the main-thread clock. Order
 * matters: the backend is up before any screen, and the fix is simulated only after the start
 * screen is set up. The intent that screen then starts builds the main screen. Each tab's texts
 * are printed via print, and the home tab is drawn over 60 frames before the picture is saved.
 */
package com.renrorio.travel;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrorio.travel.activity.LoadingActivity;
import com.renrorio.travel.activity.MainActivity;
import com.renrorio.travel.shadows.SimulatedGeocoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Starts the backend replacement and the app in its host, Robolectric, as a user's launcher would: the start screen with a
 * location fix, then the main screen. Prints what each tab shows and writes a picture of the
 * screen to target/app-start.png. Run it with `mvn test -Dtest=AppStart`; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatedGeocoder.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws IOException {
		Host.backend();
		// The user tapped the launcher icon: the device is in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		Host.locate(26.58, 106.71, "贵阳市");
		// Waits up to 8 s; if the start screen starts nothing, next is null and the following line
		// throws.
		Intent next = Host.nextStarted(8000);
		System.out.println("Start screen opened " + next.getComponent().getShortClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabs = ((TabActivity) main).getTabHost();
		// The home tab once its goods and ads have come; its carousel turns by itself every few
		// seconds, so the user swipes back to the first ad before looking.
		final ListView homeList = (ListView) tabs.getCurrentView().findViewById(R.id.search_goods_listView);
		final TextView adTitle = (TextView) tabs.getCurrentView().findViewById(R.id.home_ad_textView);
		// The result is not checked: after 10 s the run goes on with whatever the tab shows.
		Host.idleUntil(() -> homeList.getCount() > 0 && adTitle.length() > 0, 10000);
		((ViewPager) tabs.getCurrentView().findViewById(R.id.home_goods_viewpager)).setCurrentItem(0, false);
		print(main, tabs);
		// A device draws a frame every 16 ms; the carousel's scroll moves on in those draws.
		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		// Sixty draws, each followed by about 16 ms of main-thread time, give the carousel roughly
		// one second to settle.
		for (int frame = 0; frame < 60; frame++) {
			screen.draw(canvas);
			Host.idleUntil(() -> false, 16);
		}
		// One more draw, so the picture shows the state after the last idle.
		screen.draw(canvas);
		File png = new File("target/app-start.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Tab 0 was printed above; each other tab gets 1.5 s to load before its texts are printed.
		for (int i = 1; i < tabs.getTabWidget().getTabCount(); i++) {
			tabs.setCurrentTab(i);
			Host.idleUntil(() -> false, 1500);
			print(main, tabs);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}

	private static void print(MainActivity main, TabHost tabs) {
		String tag = tabs.getCurrentTabTag();
		System.out.println("Tab " + (tabs.getCurrentTab() + 1) + " (" + tag + "): "
				+ main.getLocalActivityManager().getActivity(tag).getClass().getSimpleName() + " shows "
				+ Host.texts(tabs.getCurrentView()));
	}
}
