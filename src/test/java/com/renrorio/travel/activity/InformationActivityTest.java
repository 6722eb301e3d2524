/*
 * Robolectric tests of the information tab, its class filter and an information's detail, and of
 * offline reloads on the information and merchant tabs. They drive lists through helpers imported
 * from other test classes and read activity fields directly (classBeans, currentMap, dialog,
 * pointViews). The detail is built from the intent the tab records, because Robolectric does not
 * start it. The offline test keeps one MainActivity opened offline and a second opened online,
 * then compares the rows each shows.
 */
package com.renrorio.travel.activity;

import static com.renrorio.travel.activity.BuyGoodsActivityTest.*;
import static com.renrorio.travel.activity.GoodsInfoActivityTest.*;
import static com.renrorio.travel.activity.MerchantActivityTest.unreachable;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.InformationBean;

import java.util.List;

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
		loadMore(list, 13);
		// The class popup needs the classes loaded first, so this waits for two of them.
		assertTrue(Host.idleUntil(() -> tab.classBeans.size() == 2, 10000));
		tab.findViewById(R.id.search_img_id).performClick();
		ListView classes = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listView);
		// Position 1 picks the second class, which reloads the list with 8 rows.
		classes.performItemClick(null, 1, 1);
		reloaded(list, list.getAdapter());
		assertEquals(8, list.getCount());
		// Another class pages from its first page.
		more(list);
		// After the switch, paging restarts: the page sent is still "1".
		assertEquals("1", tab.currentMap.get("now_page"));
		InformationBean row = (InformationBean) list.getItemAtPosition(4);
		assertEquals("青岩古镇三大名吃", row.getTitle());
		list.performItemClick(null, 4, 4);
		final InformationInfoActivity info = Robolectric
				.buildActivity(InformationInfoActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		assertTrue(Host.idleUntil(() -> info.information_info_name.length() > 0 && info.pointViews != null, 10000));
		assertEquals("青岩古镇三大名吃", text(info, R.id.information_info_name));
		// The content is shown behind a four-space indent.
		assertEquals("    " + row.getContent(), text(info, R.id.information_info_content));
		assertEquals("2024-07-14", text(info, R.id.information_info_attribute));
		assertEquals(2, info.information_viewpager.getAdapter().getCount());
		collectAndUncollect(info, "青岩古镇三大名吃");
		// Collect and uncollect alternate: a failed request keeps the star, and a successful one
		// flips it.
		unreachable(info.findViewById(R.id.search_img_id), "收藏失败");
		assertEquals(R.drawable.star1_shopinfo, star(info));
		info.findViewById(R.id.search_img_id).performClick();
		toasted("收藏成功");
		unreachable(info.findViewById(R.id.search_img_id), "取消收藏失败");
		assertEquals(R.drawable.star2_shopinfo, star(info));
	}

	@Test
	public void offlineReloadOnTheInformationAndMerchantTabsShowsTheListsCachedSinceAndClosesItsDialog() {
		// This class has no @Before, so the backend is started here.
		Host.backend();
		Host.offline();
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.tab(offline, 1);
		Host.tab(offline, 3);
		Host.online();
		MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] lists = { R.id.dynamic_listView, R.id.merchant_listView };
		for (int i = 0; i < 2; i++) {
			// 2 * i + 1 gives tab 1 for i = 0 and tab 3 for i = 1; the online rows are what the
			// offline tab must show from its cache.
			List<String> rows = rows(Host.tab(online, 2 * i + 1), lists[i]);
			Host.offline();
			final StsActivity tab = Host.tab(offline, 2 * i + 1);
			tab.findViewById(R.id.update_data).performClick();
			assertEquals(rows, rows(tab, lists[i]));
			assertEquals(View.GONE, tab.findViewById(R.id.show_noNetwork).getVisibility());
			// The tab's dialog field must return to null within 2 s.
			assertTrue(Host.idleUntil(() -> tab.dialog == null, 2000));
			Host.online();
		}
	}
}
