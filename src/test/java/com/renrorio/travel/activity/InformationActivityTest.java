package com.renrorio.travel.activity;

import static com.renrorio.travel.activity.BuyGoodsActivityTest.*;
import static com.renrorio.travel.activity.GoodsInfoActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.InformationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The information tab and an information's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

	@Test
	public void pagesFiltersByClassAndOpensADetailToCollect() {
		final InformationActivity tab = tab(1);
		ListView list = (ListView) tab.findViewById(R.id.dynamic_listView);
		reloaded(list, null);
		assertEquals(12, list.getCount());
		loadMore(list, 13);
		more(list);
		toasted("没有更多数据了");
		pull(list);
		reloaded(list, list.getAdapter());
		assertEquals(12, list.getCount());
		assertTrue(Host.idleUntil(() -> tab.classBeans.size() == 2, 10000));
		tab.findViewById(R.id.search_img_id).performClick();
		ListView classes = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listView);
		classes.performItemClick(null, 1, 1);
		reloaded(list, list.getAdapter());
		assertEquals(8, list.getCount());
		InformationBean row = (InformationBean) list.getItemAtPosition(4);
		assertEquals("青岩古镇三大名吃", row.getTitle());
		list.performItemClick(null, 4, 4);
		final InformationInfoActivity info = Robolectric
				.buildActivity(InformationInfoActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		assertTrue(Host.idleUntil(() -> info.information_info_name.length() > 0 && info.textViews != null, 10000));
		assertEquals("青岩古镇三大名吃", text(info, R.id.information_info_name));
		assertEquals("    " + row.getContent(), text(info, R.id.information_info_content));
		assertEquals("2024-07-14", text(info, R.id.information_info_attribute));
		assertEquals(2, info.information_viewpager.getAdapter().getCount());
		collectAndUncollect(info, "青岩古镇三大名吃");
	}
}
