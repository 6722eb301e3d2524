/*
 * Exercises the goods tab, tab 2 of the main screen, against the backend replacement through
 * helpers that act as a user would. tab builds a fresh main screen, pull and more drive the
 * XListView, menu and choose work the filter popups, and reloaded, toasted and names read the
 * outcome. A load counts as finished when the list's adapter changes, so each action that reloads
 * passes in the adapter it replaced. Other test classes reuse toasted.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.GoodsListBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * The goods tab: list, paging, filters; the list tabs offline; their error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyGoodsActivityTest {

	/** A tab of a new main screen on a touch device. */
	static <T extends Activity> T tab(int index) {
		// Each call builds a new main screen, with the backend replacement started first.
		Host.backend();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		return Host.tab(Robolectric.buildActivity(MainActivity.class).setup().get(), index);
	}

	static void reloaded(final ListView list, final ListAdapter old) {
		// Passing null for old waits for the first adapter.
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter() != old, 10000));
	}

	static void toasted(final String text) {
		assertTrue(Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	static void pull(View list) {
		// A drag from y 10 to y 600 opens the header by 590 / 1.8 = 327 px, past the refresh
		// height, so the release refreshes.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	static void more(ListView list) {
		list.findViewById(R.id.xlistview_footer_hint).performClick();
	}

	static void loadMore(final ListView list, final int rows) {
		more(list);
		// getCount counts the header and footer rows, so 20 goods show as 22.
		assertTrue(Host.idleUntil(() -> list.getCount() == rows + 2, 10000));
	}

	static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Position 0 is the header and the last position is the footer, so both are skipped.
		for (int i = 1; i < list.getCount() - 1; i++) {
			names.add(((GoodsListBean) list.getItemAtPosition(i)).getName());
		}
		return names.toString();
	}

	/** Opens a filter menu as a user does: its rows, once shown. */
	static ListView menu(BuyGoodsActivity goods, int layout) {
		goods.findViewById(layout).performClick();
		// The menu is the newest popup window, and its rows exist only once it has laid them out.
		final ListView rows = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listView);
		assertTrue(Host.idleUntil(() -> rows.getChildCount() > 0, 5000));
		return rows;
	}

	static void choose(BuyGoodsActivity goods, int layout, int row) {
		ListAdapter old = goods.listView.getAdapter();
		menu(goods, layout).performItemClick(null, row, row);
		reloaded(goods.listView, old);
	}

	static BuyGoodsActivity filters() {
		final BuyGoodsActivity goods = tab(2);
		reloaded(goods.listView, null);
		// The filters are ready once 5 categories and 4 areas have come from the backend
		// replacement.
		assertTrue(Host.idleUntil(() -> goods.goodsClass.size() == 5 && goods.areaClass.size() == 4, 10000));
		return goods;
	}

	@Test
	public void listsTenGoodsPagesOnRefreshesAndOpensARow() {
		BuyGoodsActivity goods = tab(2);
		ListView list = goods.listView;
		reloaded(list, null);
		// Ten goods a page, plus the header and footer.
		assertEquals(12, list.getCount());
		loadMore(list, 20);
		assertTrue(names(list).startsWith("[贵州风味豆豉, 麻辣牛肉干"));
		pull(list);
		reloaded(list, list.getAdapter());
		assertEquals(12, list.getCount());
		loadMore(list, 20);
		// The third page holds 7 goods, 27 in all; the next load more only toasts that there is no
		// more data.
		loadMore(list, 27);
		more(list);
		toasted("没有更多数据了");
		// Position 14 is the 14th goods after the header; it opens the detail of goods 14 with
		// type 1.
		list.performItemClick(null, 14, 14);
		Intent detail = shadowOf(goods).getNextStartedActivity();
		assertEquals(".activity.GoodsInfoActivity 14 1", detail.getComponent().getShortClassName() + " "
				+ detail.getStringExtra("goods_id") + " " + detail.getStringExtra("type"));
	}

	@Test
	public void eachFilterReloadsTheListWithItsChoiceAndShowsIt() {
		final BuyGoodsActivity goods = filters();
		ListView list = goods.listView;
		choose(goods, R.id.layout_class, 2);
		assertEquals("[都匀毛尖（250克）, 湄潭翠芽, 绿宝石绿茶, 茅台镇酱香白酒, 刺梨原汁饮料（整箱）, 古树红茶]", names(list));
		// The areas' counts follow the category.
		assertEquals("[南明区(0), 云岩区(0), 花溪区(5), 观山湖区(1)]", Host.texts(menu(goods, R.id.layout_area)).toString());
		choose(goods, R.id.layout_other, 2);
		assertEquals("[茅台镇酱香白酒, 都匀毛尖（250克）, 古树红茶, 湄潭翠芽, 绿宝石绿茶, 刺梨原汁饮料（整箱）]", names(list));
		choose(goods, R.id.layout_area, 2);
		assertEquals("[茅台镇酱香白酒, 都匀毛尖（250克）, 古树红茶, 湄潭翠芽, 刺梨原汁饮料（整箱）]", names(list));
		choose(goods, R.id.layout_buy, 1);
		assertEquals("[求购贵州老酱酒, 求购明前都匀毛尖鲜叶]", names(list));
		// The menu bar shows each choice made: buying, the category, the area and the sort.
		assertEquals("[求购, 茶叶酒水, 花溪区, 价格从高到低]", Host.texts(goods.findViewById(R.id.layout_menu)).toString());
		assertTrue(Host.idleUntil(() -> goods.goodsClass.size() == 5, 10000));
		assertEquals("茶叶酒水(2)", Host.texts(menu(goods, R.id.layout_class)).get(2));
	}

	static List<String> rows(Activity tab, int id) {
		final ListView list = (ListView) tab.findViewById(id);
		// More than two children means rows beyond the header and footer have been drawn.
		assertTrue(Host.idleUntil(() -> list.getChildCount() > 2, 10000));
		return Host.texts(list);
	}

	@Test
	public void offlineTabsShowTheListsLastShownOnlineElseTheNoNetworkPanel() {
		Host.backend();
		Host.offline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Indexed by tab number, so tab 1 reads lists[1].
		int[] lists = { 0, R.id.dynamic_listView, R.id.goods_listView, R.id.merchant_listView };
		for (int tab = 1; tab <= 3; tab++) {
			// Started offline, every list tab shows the no-network panel.
			assertEquals(View.VISIBLE, Host.tab(main, tab).findViewById(R.id.show_noNetwork).getVisibility());
		}
		Host.online();
		List<List<String>> online = new ArrayList<List<String>>();
		for (int tab = 1; tab <= 3; tab++) {
			Activity activity = Host.tab(main, tab);
			activity.findViewById(R.id.update_data).performClick();
			online.add(rows(activity, lists[tab]));
			assertEquals(View.GONE, activity.findViewById(R.id.show_noNetwork).getVisibility());
		}
		Host.offline();
		// A new main screen started offline must show the same rows that each tab showed online.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int tab = 1; tab <= 3; tab++) {
			Activity activity = Host.tab(main, tab);
			assertEquals(online.get(tab - 1), rows(activity, lists[tab]));
			assertEquals(View.GONE, activity.findViewById(R.id.show_noNetwork).getVisibility());
		}
	}

	@Test
	public void offlineRefreshLoadMoreAndFiltersTellTheUserAndStop() {
		BuyGoodsActivity goods = tab(2);
		ListView list = goods.listView;
		reloaded(list, null);
		ListAdapter shown = list.getAdapter();
		Host.offline();
		String off = goods.getString(R.string.net_work_not_use);
		pull(list);
		assertEquals(off, ShadowToast.getTextOfLatestToast());
		// The refresh stops at once: the toast has already shown and the header is closed.
		assertEquals(0, list.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
		ShadowToast.reset();
		more(list);
		// After the failed load more, the footer hint is back to its normal text.
		assertEquals("[查看更多]", Host.texts(list.findViewById(R.id.xlistview_footer_hint)).toString());
		toasted(off);
		ShadowToast.reset();
		menu(goods, R.id.layout_other).performItemClick(null, 1, 1);
		toasted(off);
		// A failed sort keeps the sort label and the adapter that was shown.
		assertEquals("排序", goods.text_other.getText().toString());
		assertSame(shown, list.getAdapter());
	}

	@Test
	public void aFilterWithNoGoodsShowsTheNoDataPanelUntilAnotherHasSome() {
		final BuyGoodsActivity goods = filters();
		ListView list = goods.listView;
		choose(goods, R.id.layout_class, 2);
		// Category row 2 with area row 0 has no goods, as the area menu's count of 0 for that row
		// showed.
		menu(goods, R.id.layout_area).performItemClick(null, 0, 0);
		assertTrue(Host.idleUntil(() -> goods.show_noData.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, goods.llay_version_id.getVisibility());
		choose(goods, R.id.layout_area, 3);
		assertEquals("[绿宝石绿茶]", names(list));
		assertEquals(View.GONE, goods.show_noData.getVisibility());
		assertEquals(View.VISIBLE, goods.llay_version_id.getVisibility());
	}
}
