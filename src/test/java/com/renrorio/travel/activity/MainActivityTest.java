/*
 * Robolectric tests of the main screen's tabs and of leaving the app from a tab. Switching to a
 * tab creates its activity, marks its icon as selected and slides the indicator from the previous
 * tab to the new one. The test reads the slide's start and end X from the animation itself. Back
 * on a tab warns first, and a second press within two seconds finishes every open activity and
 * clears the saved preferences.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TabWidget;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.utils.SharePerfenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tabs, and leaving the app from a tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Indexed by tab position; the icon drawable name is ICONS[i] plus 2 when selected or 1
	 * otherwise, then "_tabbar", so a selected tab 2 uses "goods2_tabbar".
	 */
	private static final Class<?>[] TABS = { HomeActivity.class, InformationActivity.class, BuyGoodsActivity.class,
			MerchantActivity.class, MoreActivity.class };
	private static final String[] ICONS = { "home", "zixun", "goods", "merchant", "more" };

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void eachTabCreatesItsActivityMarksItsIconAndMovesTheIndicatorToIt() {
		Host.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		View select = main.findViewById(R.id.tab_top_select);
		// Visits every tab out of order, so each slide starts from a different tab.
		int[] order = { 3, 1, 4, 2, 0 };
		int from = 0;
		for (int tab : order) {
			Activity activity = Host.tab(main, tab);
			assertEquals(TABS[tab], activity.getClass());
			for (int i = 0; i < 5; i++) {
				assertEquals(main.getResources().getIdentifier(ICONS[i] + (i == tab ? 2 : 1) + "_tabbar", "drawable",
						main.getPackageName()), shadowOf(main.imageList.get(i).getDrawable()).getCreatedFromResId());
			}
			Animation slide = select.getAnimation();
			// The slide starts centred under the previous tab and ends centred under the new one,
			// measured from the indicator's own left.
			assertEquals(center(tabs, from, select), x(slide, 0), 0.5);
			assertEquals(center(tabs, tab, select) - select.getLeft(), x(slide, slide.getDuration()), 0.5);
			from = tab;
		}
	}

	/**
	 * The left edge at which the indicator is centred under tab i, with integer halves; for
	 * example left 200, width 100 and an indicator 40 wide give 200 + 50 − 20 = 230.
	 */
	private static float center(TabWidget tabs, int i, View select) {
		assertTrue(tabs.getChildAt(i).getWidth() > 0);
		return tabs.getChildAt(i).getLeft() + tabs.getChildAt(i).getWidth() / 2 - select.getWidth() / 2;
	}

	/**
	 * Starts the animation at time 0 with zero sizes and reads the X translation of its matrix at
	 * the given time.
	 */
	private static float x(Animation slide, long time) {
		slide.initialize(0, 0, 0, 0);
		slide.setStartTime(0);
		Transformation t = new Transformation();
		slide.getTransformation(time, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_X];
	}

	@Test
	public void backOnATabWarnsAndTwiceWithinTwoSecondsLeavesTheAppAndClearsItsPreferences() {
		// Saved beforehand so the zero version time at the end shows the preferences were cleared.
		SharePerfenceUtil.saveState(Host.app(), true);
		Host.backend();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Five tabs plus a separate SearchActivity; all six must be finishing after the exit.
		Activity[] open = new Activity[6];
		for (int i = 0; i < 5; i++) {
			open[i] = Host.tab(main, i);
		}
		open[5] = Robolectric.buildActivity(SearchActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		for (int press = 0; press < 2; press++) {
			ShadowToast.reset();
			open[4].onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(Host.app().getString(R.string.exit_back), ShadowToast.getTextOfLatestToast());
			assertFalse(open[4].isFinishing());
			// More than two seconds later, a press only warns again; within two, it leaves.
			Host.idleUntil(() -> false, 2100 - press * 2000);
		}
		open[4].onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// (On a device a tab's activity finishing finishes its parent, the main screen, too.)
		for (Activity activity : open) {
			assertTrue(activity.isFinishing());
		}
		assertEquals(0, SharePerfenceUtil.getVersionTime(Host.app()));
	}
}
