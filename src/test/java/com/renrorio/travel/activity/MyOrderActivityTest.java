/*
 * Covers the order list's unpaid and paid tabs, paying from a row through billing.BillingClient,
 * the order info screen, and which goods offer a comment. Orders are seeded by posting to the
 * backend. The seeded user with phone 13800000000 owns a paid order that these tests only read.
 * BillingClient's paid answer is static, so the test that turns it on turns it off again in a
 * finally block.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.adapter.OrderItemAdapter;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * My orders: the unpaid and paid tabs, paying from a row, the order's info and its comment offer.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

	@Before
	public void backend() {
		Host.backend();
	}

	/** My orders of a new user with one unpaid order of 黄果树瀑布一日游, loaded. */
	private static MyOrderActivity unpaidOrder() {
		// Submits one order of goods 20 for a fresh user, who becomes the logged-in one; the list
		// is ready once the merchant name shows.
		Host.post(R.string.submitOrder_url, "uid", Host.newUser().getId(), "orderInfo", "[{\"gid\":\"20\"}]", "claim", "1");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(orders).contains("黔山旅行社"), 10000));
		return orders;
	}

	/** Opens the first row's order info, loaded once it shows the goods. */
	static OrderInfoActivity info(MyOrderActivity orders, String goods) {
		ListView rows = orders.findViewById(R.id.myorder_lv_id);
		// Clicks row 0 with its own view, then builds the info screen from the intent that click
		// started.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, shadowOf(orders).getNextStartedActivity())
				.setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(info).contains(goods), 10000));
		return info;
	}

	private static View pay(MyOrderActivity orders) {
		// The first row's pay button, searched for inside the order list only.
		return MyShopCarActivityTest.views(orders.findViewById(R.id.myorder_lv_id), R.id.order_pay, new ArrayList<View>()).get(0);
	}

	@Test
	public void unpaidOrderIsPaidFromItsRowAndOpensItsInfoAndAPaidOrdersGoodsOfferComment() throws Exception {
		MyOrderActivity orders = unpaidOrder();
		assertTrue(Host.texts(orders).containsAll(Arrays.asList("￥268.20", "未付款", "付款")));
		pay(orders).performClick();
		// With BillingClient left answering not paid, the row reports pay_unpaid.
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(Host.app().getString(R.string.pay_unpaid)), 10000));
		OrderInfoActivity info = info(orders, "黄果树瀑布一日游");
		assertTrue(Host.texts(info).containsAll(Arrays.asList("黔山旅行社", "￥268.20", "未付款", "268.20", "x1")));
		// An unpaid order offers no comment.
		assertFalse(Host.texts(info).contains("去评价"));
		orders.findViewById(R.id.order_yespay).performClick();
		// The new user has nothing paid, so the paid tab shows the empty text.
		assertTrue(Host.idleUntil(() -> Host.texts(orders).contains("暂无数据"), 5000));

		// The seeded user's paid order, only read.
		SharePerfenceUtil.setUserInfo(Host.app(),
				Utils.analyLoginInfo(Host.post(R.string.login_url, "tel", "13800000000", "pwd", "123456")));
		// The seeded user was logged in by posting to the login URL and storing the parsed answer;
		// the list's first load must end, with its dialog cleared, before the tab is switched.
		MyOrderActivity seeded = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> seeded.dialog == null, 10000));
		seeded.findViewById(R.id.order_yespay).performClick();
		assertTrue(Host.idleUntil(() -> Host.texts(seeded).containsAll(Arrays.asList("20240620103015001", "￥100.70", "已付款")),
				5000));
		OrderInfoActivity paid = info(seeded, "麻辣牛肉干");
		// views collects go_comment in every row whatever its visibility; index 0 is the first
		// goods' button.
		MyShopCarActivityTest.views(paid.findViewById(R.id.order_info_lv_id), R.id.go_comment, new ArrayList<View>()).get(0)
				.performClick();
		Intent comment = shadowOf(paid).getNextStartedActivity();
		assertEquals(SendCommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen receives the goods id and the order info id as string extras.
		assertEquals("2", comment.getStringExtra("gid"));
		assertEquals("1", comment.getStringExtra("infoId"));
	}

	@Test
	public void payHandOffTellsAPaidAnswerAndClosesItsProgress() {
		MyOrderActivity orders = unpaidOrder();
		BillingClient.answerPaid(true);
		try {
			pay(orders).performClick();
			assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(Host.app().getString(R.string.pay_succeed)), 10000));
			// The progress dialog field is cleared once the paid answer comes back.
			assertNull(orders.dialog);
		} finally {
			BillingClient.answerPaid(false);
		}
	}

	@Test
	public void onlyAPaidOrdersUncommentedGoodsOfferComment() throws Exception {
		// Two goods parsed from minimal JSON under key o: comment 1 on the first, comment 2 on the
		// second.
		List<Order> goods = Utils.analygetOrderList("{\"o\":[{\"comment\":\"1\"},{\"comment\":\"2\"}]}", "o");
		for (String pay : new String[] { "1", "2" }) {
			OrderItemAdapter adapter = new OrderItemAdapter(Host.app(), goods, pay);
			for (int i = 0; i < 2; i++) {
				int shown = adapter.getView(i, null, null).findViewById(R.id.go_comment).getVisibility();
				// Only pay 1 with the second goods (comment 2) shows the button: pay 1 and i 1
				// gives VISIBLE, while pay 2 or i 0 gives GONE. The message, such as 10, names the
				// failing pay and index.
				assertEquals(pay + i, "1".equals(pay) && i == 1 ? View.VISIBLE : View.GONE, shown);
			}
		}
	}

	@Test
	public void aReloadThatFindsNoOrdersLeavesNoOldRows() {
		MyOrderActivity orders = unpaidOrder();
		// Switches the stored user to a new one with no orders, so the refresh must clear the old
		// rows.
		Host.newUser();
		orders.findViewById(R.id.update_data).performClick();
		assertTrue(Host.idleUntil(() -> Host.texts(orders).contains("暂无数据"), 10000));
		assertFalse(Host.texts(orders).contains("黔山旅行社"));
	}
}
