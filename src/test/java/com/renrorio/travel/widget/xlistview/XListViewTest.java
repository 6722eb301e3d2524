/*
 * Puts an XListView with three rows on a bare activity, records listener calls in calls, and
 * drives it with synthetic drags from pull(). It checks that refresh and load-more fire once per
 * gesture until they are stopped.
 */
package com.renrorio.travel.widget.xlistview;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	/**
	 * The item, refresh and load-more listeners append entries here in the order they fire.
	 */
	private final List<String> calls = new ArrayList<String>();
	private XListView list;

	private void show() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, R.layout.pop_list_item, new String[] { "a", "b", "c" }));
		list.setOnItemClickListener((parent, view, position, id) -> calls.add("click " + position));
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.add("refresh");
			}

			public void onLoadMore() {
				calls.add("more");
			}
		});
		activity.setContentView(list);
		Host.idleUntil(() -> list.getChildCount() > 0, 2000);
	}

	private void pull(float by) {
		// The gesture starts 10 px inside the second child, so it begins on a row.
		float y = list.getChildAt(1).getTop() + 10;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves cover the distance in equal steps, and a negative distance drags upward.
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 20, y + by * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 20, y + by, 0));
		// The condition never holds, so this idles for the whole 300 ms timeout.
		Host.idleUntil(() -> false, 300);
	}

	private String hint(int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	@Test
	public void aLongPullRefreshesOnceUntilStoppedAndAShortOneDoesNot() {
		show();
		// A 60 px pull is too short to refresh, while 300 px is enough.
		pull(60);
		assertEquals("[]", calls.toString());
		pull(300);
		assertEquals("[refresh]", calls.toString());
		assertEquals(Host.app().getString(R.string.xlistview_header_hint_loading), hint(R.id.xlistview_header_hint));
		// A pull during a refresh does nothing, and after stopRefresh the next pull refreshes
		// again.
		pull(300);
		list.stopRefresh();
		pull(300);
		assertEquals("[refresh, refresh]", calls.toString());
	}

	@Test
	public void loadMoreComesFromAPullUpAtTheEndOrTheFooterWhenEnabledOncePerLoad() {
		show();
		View footer = list.findViewById(R.id.xlistview_footer_hint);
		assertEquals(View.GONE, footer.getVisibility());
		// Pulling up before load-more is enabled calls nothing.
		pull(-100);
		list.setPullLoadEnable(true);
		assertEquals(View.VISIBLE, footer.getVisibility());
		pull(-100);
		assertEquals("[more]", calls.toString());
		footer.performClick();
		// A footer click during a load is ignored, and after stopLoadMore a click loads again.
		assertEquals("[more]", calls.toString());
		list.stopLoadMore();
		footer.performClick();
		assertEquals("[more, more]", calls.toString());
	}
}
