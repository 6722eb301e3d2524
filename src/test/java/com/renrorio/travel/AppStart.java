package com.renrorio.travel;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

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

/**
 * Starts the app in its host, Robolectric, as a user's launcher would: the start screen with a
 * location fix, then the main screen. Prints what each tab shows and writes a picture of the
 * screen to target/app-start.png. Run it with `mvn test -Dtest=AppStart`; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatedGeocoder.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws IOException {
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		Host.locate(26.58, 106.71, "贵阳市");
		Intent next = Host.nextStarted(8000);
		System.out.println("Start screen opened " + next.getComponent().getShortClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabs = ((TabActivity) main).getTabHost();
		for (int i = tabs.getTabWidget().getTabCount() - 1; i >= 0; i--) {
			tabs.setCurrentTab(i);
			Host.idleUntil(() -> false, 1500);
		}
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			tabs.setCurrentTab(i);
			String tag = tabs.getCurrentTabTag();
			System.out.println("Tab " + (i + 1) + " (" + tag + "): "
					+ main.getLocalActivityManager().getActivity(tag).getClass().getSimpleName() + " shows "
					+ Host.texts(tabs.getCurrentView()));
		}
		tabs.setCurrentTab(0);
		Host.idleUntil(() -> false, 1000);
		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/app-start.png");
		FileOutputStream out = new FileOutputStream(png);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
