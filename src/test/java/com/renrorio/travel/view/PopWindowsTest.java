/*
 * Builds the class and choice filter menus over a parsed list, taps rows through tap(), and reads
 * back the broadcast each tap sends. The share panel is clicked with a missing and with an
 * existing image path, and the chooser intent it starts is inspected.
 */
package com.renrorio.travel.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.ClassBeans;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.Utils;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The filter menus' broadcasts and the share panel.
 */
@RunWith(RobolectricTestRunner.class)
public class PopWindowsTest {

	/** Taps a row of the shown menu: what it told. */
	static String tap(PopupWindow pop, int row) {
		// The menu is shown over a fresh activity's decor view so the tap lands on a showing
		// window; the click passes a null row view.
		pop.showAtLocation(Robolectric.buildActivity(Activity.class).setup().get().getWindow().getDecorView(), Gravity.TOP, 0, 0);
		((ListView) pop.getContentView().findViewById(R.id.pop_listView)).performItemClick(null, row, row);
		assertFalse(pop.isShowing());
		// The last broadcast the app sent is the one this tap raised.
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		Intent told = sent.get(sent.size() - 1);
		// id is read through getExtras so its type does not matter, and the four parts are joined
		// by spaces.
		return told.getAction() + " " + told.getStringExtra("type") + " " + told.getExtras().get("id") + " " + told.getStringExtra("name");
	}

	@Test
	public void aRowTellsItsMenuTypeIdAndNameAndCloses() throws Exception {
		List<ClassBeans> list = Utils.analygetInforClassList("{'x':[{'id':'7','name':'茶','count':'3'},{'id':'8','name':'酒'}]}", "x");
		ClassPopWindow classes = new ClassPopWindow(Host.app(), list, "1");
		ListAdapter rows = ((ListView) classes.getContentView().findViewById(R.id.pop_listView)).getAdapter();
		// A row shows its name, followed by the count in parentheses only when a count was given.
		assertEquals("茶(3) 酒", rows.getItem(0) + " " + rows.getItem(1));
		assertEquals(Constant.CLASS + " 1 8 酒", tap(classes, 1));
		assertEquals(Constant.CLASS_GOODS + " 3 7 茶", tap(new ClassPopWindow(Host.app(), list, "3"), 0));
		// The choice menu reports 1 for the second row where the class menu reports that row's id,
		// 8, and menu type 3 turns the class action into CLASS_GOODS.
		assertEquals(Constant.CHOICE + " 2 1 酒", tap(new ChoicePopWindow(Host.app(), list, "2"), 1));
	}

	@Test
	public void shareAddsTheImageOnlyWhenItsFileExistsAndThenIsDone() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] done = { false };
		String image = File.createTempFile("share", ".png").getPath(), sent = "";
		for (String path : new String[] { image + "-gone", image }) {
			new SharePopWindow(activity, path, "t", "l", isdone -> done[0] = isdone).getContentView()
					.findViewById(R.id.btn_share_id).performClick();
			// The started activity is a chooser whose EXTRA_INTENT holds the send intent.
			Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			sent += send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM) + " "
					+ send.getStringExtra(Intent.EXTRA_TEXT).equals(Constant.SHOW_CONTENT + "tl") + "; ";
		}
		assertEquals("text/plain null true; image/* file://" + image + " true; ", sent);
		assertTrue(done[0]);
	}
}
