/*
 * Tests the cart, starting with adding goods from the goods detail. It then covers the cart
 * screen's counts, totals, selection, settling and deleting, and checks the server's cart where a
 * delete matters. views is the shared finder that other tests use to reach buttons repeated across
 * list rows. Settling fills the static Constant.cacheOrderlist, which is reset after each test so
 * later tests never see these orders.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.LoginInfo;
import com.renrorio.travel.constant.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding to the cart from the goods detail, and the cart: counts, totals, selection, delete, settle.
 */
@RunWith(RobolectricTestRunner.class)
public class MyShopCarActivityTest {

	@Before
	public void backend() {
		Host.backend();
	}

	@After
	public void clear() {
		Constant.cacheOrderlist = new ArrayList<>();
	}

	/**
	 * Collects every view with this id in pre-order: the given view first, then each child subtree
	 * from left to right. out is filled and returned, so callers pass a fresh list and index the
	 * result. Rows a list has not created as child views are not found.
	 */
	static List<View> views(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), id, out);
		}
		return out;
	}

	/**
	 * Clicks the index-th match under the window, then calls Host.idleUntil with a condition that
	 * already holds and a zero limit.
	 */
	private static void click(Activity a, int id, int index) {
		views(a.getWindow().getDecorView(), id, new ArrayList<View>()).get(index).performClick();
		Host.idleUntil(() -> true, 0);
	}

	private static String toast(int id) {
		return Host.app().getString(id);
	}

	@Test
	public void addingFromGoodsDetailNeedsLoginListsItUnderItsMerchantAndAgainRaisesItsNumber() {
		// Goods 1 opened as type 1 is 贵州风味豆豉 at ￥12.00 from 黔味坊特产店.
		Intent detail = new Intent(Host.app(), GoodsInfoActivity.class).putExtra("goods_id", "1").putExtra("type", "1");
		GoodsInfoActivity goods = Robolectric.buildActivity(GoodsInfoActivity.class, detail).setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(goods).contains("贵州风味豆豉"), 10000));
		goods.findViewById(R.id.add_shopcar).performClick();
		// With no user logged in, adding shows a dialog instead of adding.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.newUser();
		for (int i = 0; i < 2; i++) {
			// Reset each pass so the second success toast must come from the second add.
			ShadowToast.reset();
			goods.findViewById(R.id.add_shopcar).performClick();
			assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(toast(R.string.add_shopcar_successd)), 10000));
		}
		MyShopCarActivity cart = Robolectric.buildActivity(MyShopCarActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(cart).contains("贵州风味豆豉"), 10000));
		// The second add raises the count to 2 instead of adding a row: 2 × ￥12.00 gives the 24.0
		// subtotal. subList skips the screen's first text.
		assertEquals(Arrays.asList("黔味坊特产店", "全部商品", "贵州风味豆豉", "￥12.00", "-", "2", "+", "小计：￥", "24.0"),
				Host.texts(cart).subList(1, 10));
	}

	@Test
	public void countsChangeTotalsAndTheSelectionIsSettledOrDeleted() {
		LoginInfo user = Host.newUser();
		Host.post(R.string.submitCart_url, "uid", user.getId(), "cartInfo",
				"[{\"gid\":\"1\",\"number\":\"2\"},{\"gid\":\"4\",\"number\":\"1\"},{\"gid\":\"8\",\"number\":\"1\"}]");
		MyShopCarActivity cart = Robolectric.buildActivity(MyShopCarActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(cart).contains("苗族手工银手镯"), 10000));
		// At the start, the first group holds goods 1 ×2 and goods 4 ×1 for 40.2 (24 + 16.2), and
		// the second group holds goods 8 at 349.2.
		assertTrue(Host.texts(cart).containsAll(Arrays.asList("40.2", "349.2")));
		click(cart, R.id.goods_add, 0);
		click(cart, R.id.goods_add, 0);
		click(cart, R.id.goods_minus, 0);
		// Two adds and one minus on goods 1 take it from 2 to 3, so the group total becomes 36 +
		// 16.2 = 52.2.
		assertTrue(Host.texts(cart).containsAll(Arrays.asList("3", "52.2")));
		// The lowest count is 1.
		click(cart, R.id.goods_minus, 1);
		assertEquals(toast(R.string.order_limit), ShadowToast.getTextOfLatestToast());
		click(cart, R.id.shopcar_settle, 0);
		assertEquals(toast(R.string.shopcar_select_first), ShadowToast.getTextOfLatestToast());
		// Selecting all leaves counts and totals unchanged.
		click(cart, R.id.shopcar_select_all, 0);
		assertTrue(Host.texts(cart).containsAll(Arrays.asList("3", "52.2", "349.2")));
		// Deselects goods 4, leaving goods 1 (36) and goods 8 (349.2) selected.
		click(cart, R.id.goods_select, 1);
		click(cart, R.id.shopcar_settle, 0);
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1", order.getStringExtra("fromCart"));
		// The settle total sums only the selected goods: 36 + 349.2 = 385.2.
		assertEquals(385.2, order.getDoubleExtra("totalPrice", 0), 0.001);
		// One cached order per merchant with something selected; the first holds only goods 1,
		// totalling 36.00.
		assertEquals(2, Constant.cacheOrderlist.size());
		assertEquals("36.00", Constant.cacheOrderlist.get(0).getTotalPrice());
		assertEquals("贵州风味豆豉", Constant.cacheOrderlist.get(0).getOrderList().get(0).getGoodsName());
		assertEquals(1, Constant.cacheOrderlist.get(0).getOrderList().size());
		// Delete removes the still-selected goods 1 and 8, leaving goods 4 both here and on the
		// server.
		click(cart, R.id.shopcar_delete, 0);
		assertTrue(Host.idleUntil(() -> !Host.texts(cart).contains("苗族手工银手镯"), 10000));
		assertEquals(toast(R.string.delete_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.texts(cart).contains("贵州糟辣椒"));
		String left = Host.post(R.string.getCartList_url, "uid", user.getId());
		assertTrue(left, left.contains("\"gid\":\"4\"") && !left.contains("\"gid\":\"1\"") && !left.contains("\"gid\":\"8\""));
	}

	@Test
	public void eachRowShowsItsOwnGroupWhenRedrawnAndADeleteNoticeRemovesOneGroup() {
		Host.post(R.string.submitCart_url, "uid", Host.newUser().getId(), "cartInfo",
				"[{\"gid\":\"1\",\"number\":\"2\"},{\"gid\":\"4\"},{\"gid\":\"8\"}]");
		MyShopCarActivity cart = Robolectric.buildActivity(MyShopCarActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(cart).contains("苗族手工银手镯"), 10000));
		ListView list = cart.findViewById(R.id.shopcar_lv_id);
		// Each inner list's height follows its goods count: group 0 with two goods is taller than
		// group 1 with one.
		int two = list.getChildAt(0).findViewById(R.id.shopcar_listView).getLayoutParams().height;
		int one = list.getChildAt(1).findViewById(R.id.shopcar_listView).getLayoutParams().height;
		assertTrue(two + " " + one, one > 0 && two > one);
		click(cart, R.id.goods_add, 0);
		BaseAdapter groups = (BaseAdapter) list.getAdapter();
		groups.notifyDataSetChanged();
		Host.idleUntil(() -> true, 0);
		assertTrue(Host.texts(cart).contains("52.2"));
		// Redraws group 1 into the view first made for group 0; the reused row must show group 1's
		// total and its single goods, not group 0's.
		View row = groups.getView(1, groups.getView(0, null, list), list);
		ListView goods = row.findViewById(R.id.shopcar_listView);
		assertEquals("349.2 1", ((TextView) row.findViewById(R.id.totalPrice)).getText() + " " + goods.getAdapter().getCount());
		click(cart, R.id.shopcar_select_all, 0);
		// A delete notice with id 0 drops the group holding goods 1 and keeps the other group.
		cart.sendBroadcast(new Intent(Constant.SHOPCAR_DEL).putExtra("id", "0"));
		Host.idleUntil(() -> true, 0);
		assertTrue(Host.texts(cart).contains("苗族手工银手镯") && !Host.texts(cart).contains("贵州风味豆豉"));
	}
}
