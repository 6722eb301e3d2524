package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
 * The goods tab: its list, paging, filters and offline start.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyGoodsActivityTest {

	static BuyGoodsActivity goodsTab() {
		Host.backend();
		// A user's finger: the device is in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		return Host.tab(Robolectric.buildActivity(MainActivity.class).setup().get(), 2);
	}

	/** Waits for the list to be given a new adapter. */
	static ListAdapter reloaded(final ListView list, final ListAdapter old) {
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter() != old, 10000));
		return list.getAdapter();
	}

	static void pull(View list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	static void loadMore(final ListView list, int rows) {
		list.findViewById(R.id.xlistview_footer_hint).performClick();
		assertTrue(Host.idleUntil(() -> list.getCount() == rows + 2, 10000));
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < list.getCount() - 1; i++) {
			names.add(((GoodsListBean) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	@Test
	public void listsTenGoodsPagesOnRefreshesAndOpensARow() {
		BuyGoodsActivity goods = goodsTab();
		ListView list = (ListView) goods.findViewById(R.id.goods_listView);
		ListAdapter first = reloaded(list, null);
		assertEquals(10, names(list).size());
		assertEquals("贵州风味豆豉", names(list).get(0));
		loadMore(list, 20);
		assertEquals("遵义羊肉粉调料包", names(list).get(5));
		pull(list);
		reloaded(list, first);
		assertEquals(10, names(list).size());
		loadMore(list, 20);
		loadMore(list, 27);
		list.findViewById(R.id.xlistview_footer_hint).performClick();
		assertTrue(Host.idleUntil(() -> goods.getString(R.string.goods_not_more_data).equals(ShadowToast.getTextOfLatestToast()), 10000));
		list.performItemClick(null, 14, 14);
		Intent detail = shadowOf(goods).getNextStartedActivity();
		assertEquals(GoodsInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("14", detail.getStringExtra("goods_id"));
		assertEquals("1", detail.getStringExtra("type"));
	}

	/** Opens a filter menu as the user does and returns the texts of its rows. */
	static List<String> menu(BuyGoodsActivity goods, int layout) {
		goods.findViewById(layout).performClick();
		View pop = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		final ListView rows = (ListView) pop.findViewById(R.id.pop_listView);
		assertTrue(Host.idleUntil(() -> rows.getChildCount() > 0, 5000));
		return Host.texts(pop);
	}

	static ListAdapter choose(BuyGoodsActivity goods, int layout, int row, ListView list) {
		ListAdapter old = list.getAdapter();
		menu(goods, layout);
		ListView rows = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listView);
		rows.performItemClick(rows.getChildAt(row), row, row);
		assertFalse(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
		return reloaded(list, old);
	}

	@Test
	public void eachFilterReloadsTheListWithItsChoiceAndShowsIt() {
		final BuyGoodsActivity goods = goodsTab();
		ListView list = (ListView) goods.findViewById(R.id.goods_listView);
		reloaded(list, null);
		assertTrue(Host.idleUntil(() -> goods.goodsClass.size() == 5 && goods.areaClass.size() == 4, 10000));
		choose(goods, R.id.layout_class, 2, list);
		assertEquals("[都匀毛尖（250克）, 湄潭翠芽, 绿宝石绿茶, 茅台镇酱香白酒, 刺梨原汁饮料（整箱）, 古树红茶]", names(list).toString());
		// The areas' counts follow the category.
		assertEquals("[南明区(0), 云岩区(0), 花溪区(5), 观山湖区(1)]", menu(goods, R.id.layout_area).toString());
		choose(goods, R.id.layout_other, 2, list);
		assertEquals("[茅台镇酱香白酒, 都匀毛尖（250克）, 古树红茶, 湄潭翠芽, 绿宝石绿茶, 刺梨原汁饮料（整箱）]", names(list).toString());
		choose(goods, R.id.layout_area, 2, list);
		assertEquals("[茅台镇酱香白酒, 都匀毛尖（250克）, 古树红茶, 湄潭翠芽, 刺梨原汁饮料（整箱）]", names(list).toString());
		choose(goods, R.id.layout_buy, 1, list);
		assertEquals("[求购贵州老酱酒, 求购明前都匀毛尖鲜叶]", names(list).toString());
		assertEquals("[求购, 茶叶酒水, 花溪区, 价格从高到低]", Host.texts(goods.findViewById(R.id.layout_menu)).toString());
		assertTrue(Host.idleUntil(() -> goods.goodsClass.size() == 5, 10000));
		assertEquals("茶叶酒水(2)", menu(goods, R.id.layout_class).get(2));
	}

	/** The texts of the shown rows of a tab's list, once it has rows. */
	static List<String> rows(Activity tab, int id) {
		final ListView list = (ListView) tab.findViewById(id);
		assertTrue(Host.idleUntil(() -> list.getChildCount() > 2, 10000));
		return Host.texts(list);
	}

	@Test
	public void offlineTabsShowTheListsLastShownOnlineElseTheNoNetworkPanel() {
		Host.backend();
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		Host.offline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] lists = { 0, R.id.dynamic_listView, R.id.goods_listView, R.id.merchant_listView };
		for (int tab = 1; tab <= 3; tab++) {
			assertEquals(View.VISIBLE, Host.tab(main, tab).findViewById(R.id.show_noNetwork).getVisibility());
		}
		shadowOf(cm).setActiveNetworkInfo(network);
		List<List<String>> online = new ArrayList<List<String>>();
		for (int tab = 1; tab <= 3; tab++) {
			Activity activity = Host.tab(main, tab);
			activity.findViewById(R.id.update_data).performClick();
			online.add(rows(activity, lists[tab]));
			assertEquals(View.GONE, activity.findViewById(R.id.show_noNetwork).getVisibility());
		}
		Host.offline();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int tab = 1; tab <= 3; tab++) {
			Activity activity = Host.tab(main, tab);
			assertEquals(online.get(tab - 1), rows(activity, lists[tab]));
			assertEquals(View.GONE, activity.findViewById(R.id.show_noNetwork).getVisibility());
		}
	}
}
