/*
 * Drives the order screen in Robolectric against the test backend, both through real hand-offs
 * from the goods detail and cart screens and through order(), which seeds the static
 * Constant.cacheOrderlist and starts the screen directly. Tests tap views, wait on toasts or texts
 * with Host.idleUntil, and then check what the backend stored with Host.post. The before hook
 * readies the backend for each test, and the after hook empties the static cache so rows written
 * by order() cannot leak into the next test.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.LoginInfo;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.constant.Constant;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying now and submitting an order: address, quantity, phone, the pay hand-off.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest {

	@Before
	public void backend() {
		Host.backend();
	}

	@After
	public void clear() {
		Constant.cacheOrderlist = new ArrayList<>();
	}

	private static View view(Activity a, int id) {
		// Returns the first view with this id found under the window's decor view, which reaches
		// ids such as goods_count that live inside list rows; get(0) throws
		// IndexOutOfBoundsException when nothing matches.
		return MyShopCarActivityTest.views(a.getWindow().getDecorView(), id, new ArrayList<View>()).get(0);
	}

	private static String text(int id) {
		return Host.app().getString(id);
	}

	private static boolean shows(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** The order screen for one 贵州风味豆豉 at 12.00, as the goods detail's buy now hands it on. */
	static SubmitOrderActivity order(String... counts) {
		Order group = new Order();
		group.setTotalPrice("12.00");
		group.setOrderList(new ArrayList<>());
		// With no counts given, one row of count "1" is built; every row is the same goods at
		// 12.00, while the group total stays "12.00" whatever the counts are.
		for (String count : counts.length == 0 ? new String[] { "1" } : counts) {
			Order item = new Order();
			item.setGid("1");
			item.setPrice("12.00");
			item.setCount(count);
			group.getOrderList().add(item);
		}
		Constant.cacheOrderlist = new ArrayList<>(Arrays.asList(group));
		// The extras match what the buy-now path passes on: a total of 12.0 and fromCart "2".
		Intent it = new Intent(Host.app(), SubmitOrderActivity.class).putExtra("totalPrice", 12.0).putExtra("fromCart", "2");
		return Robolectric.buildActivity(SubmitOrderActivity.class, it).setup().get();
	}

	private static void pay(SubmitOrderActivity so, String tel, String toast) {
		((EditText) so.findViewById(R.id.tel)).setText(tel);
		so.findViewById(R.id.pay).performClick();
		// Only the latest toast is compared, so each call expects the message raised by its own
		// tap.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyingSelfPickupGoodsNowOrdersItAtItsPriceWithoutAddress() {
		LoginInfo user = Host.newUser();
		Intent detail = new Intent(Host.app(), GoodsInfoActivity.class).putExtra("goods_id", "20").putExtra("type", "1");
		GoodsInfoActivity goods = Robolectric.buildActivity(GoodsInfoActivity.class, detail).setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(goods).contains("黄果树瀑布一日游"), 10000));
		goods.findViewById(R.id.now_pay).performClick();
		Intent it = shadowOf(goods).getNextStartedActivity();
		// The detail screen hands on 268.2 as the total for goods 20.
		assertEquals(268.2, it.getDoubleExtra("totalPrice", 0), 0.001);
		SubmitOrderActivity so = Robolectric.buildActivity(SubmitOrderActivity.class, it).setup().get();
		assertTrue(Host.texts(so).containsAll(Arrays.asList("黄果树瀑布一日游", "268.2")));
		// Self-pickup goods show neither the add-address prompt nor a chosen address, and paying
		// goes ahead without one.
		assertTrue(!shows(so.findViewById(R.id.add_address)) && !shows(so.findViewById(R.id.show_address)));
		so.findViewById(R.id.pay).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(text(R.string.do_succeed)), 10000));
		String orders = Host.post(R.string.getOrderList_url, "uid", user.getId());
		// The stored order keeps two decimals, 268.20, where the screen showed 268.2; the reply is
		// passed as the assertion message so a failure prints it.
		assertTrue(orders, orders.contains("\"totalPrice\":\"268.20\"") && orders.contains("到店自提"));
	}

	@Test
	public void settledCartIsOrderedToTheChosenAddressWithTheNewQuantityAndHandedToPay() {
		LoginInfo user = Host.newUser();
		String uid = user.getId();
		// The cart holds goods 1 with number 2 and goods 8 with no number; two addresses are
		// added, and the first one is what the order screen shows at first.
		Host.post(R.string.submitCart_url, "uid", uid, "cartInfo", "[{\"gid\":\"1\",\"number\":\"2\"},{\"gid\":\"8\"}]");
		Host.post(R.string.addAddress_url, "uid", uid, "contact", "张三", "tel", "13900000001", "area", "贵阳", "address", "一路");
		Host.post(R.string.addAddress_url, "uid", uid, "contact", "李四", "tel", "13900000002", "area", "遵义", "address", "二路");
		ActivityController<MyShopCarActivity> shopcar = Robolectric.buildActivity(MyShopCarActivity.class).setup();
		MyShopCarActivity cart = shopcar.get();
		assertTrue(Host.idleUntil(() -> Host.texts(cart).contains("苗族手工银手镯"), 10000));
		cart.findViewById(R.id.shopcar_select_all).performClick();
		Host.idleUntil(() -> true, 0);
		cart.findViewById(R.id.shopcar_settle).performClick();
		// Stopping the cart as the order screen starts mirrors leaving it, and it lets the cart be
		// restarted at the end.
		shopcar.pause().stop();
		ActivityController<SubmitOrderActivity> c = Robolectric.buildActivity(SubmitOrderActivity.class,
				shadowOf(cart).getNextStartedActivity()).setup();
		SubmitOrderActivity so = c.get();
		TextView address = so.findViewById(R.id.address_info);
		assertTrue(Host.idleUntil(() -> address.getText().toString().startsWith("张三"), 10000));
		so.findViewById(R.id.show_address).performClick();
		// The same intent both builds the picker and, below, delivers its result, so the screen
		// can match the result to its request.
		Intent choose = shadowOf(so).getNextStartedActivityForResult().intent;
		MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class, choose).setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(addresses).contains("李四"), 10000));
		ListView rows = addresses.findViewById(R.id.myaddress_lv_id);
		// Row 1 is the second address that was added.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// The result is delivered while the screen is paused, as the framework does when returning
		// from the picker.
		c.pause();
		shadowOf(so).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		c.resume();
		// Contact, phone, area and address are joined by three spaces.
		assertEquals("李四   13900000002   遵义   二路", address.getText().toString());
		assertTrue(shows(so.findViewById(R.id.show_address)) && !shows(so.findViewById(R.id.add_address)));
		// 391.2 includes the 18.0 freight.
		assertTrue(Host.texts(so).contains("391.2(运费：18.0)"));
		view(so, R.id.goods_count).performClick();
		Dialog quantity = ShadowDialog.getLatestDialog();
		// Adding one raises goods 1 from 2 to 3, so the row shows 3 × 12.00 = ￥36.00 and the total
		// rises by 12.00, from 391.2 to 403.2.
		quantity.findViewById(R.id.add_iv_id).performClick();
		quantity.findViewById(R.id.submit).performClick();
		Host.idleUntil(() -> true, 0);
		assertTrue(Host.texts(so).containsAll(Arrays.asList("3", "￥36.00", "403.2(运费：18.0)")));
		so.findViewById(R.id.pay).performClick();
		// Paying raises both the pay hand-off toast and the success toast.
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(text(R.string.pay_unpaid)), 10000));
		assertTrue(ShadowToast.showedToast(text(R.string.do_succeed)));
		String orders = Host.post(R.string.getOrderList_url, "uid", uid);
		// The stored order carries the new total and count, with area and address joined by a
		// single space.
		assertTrue(orders, orders.contains("\"totalPrice\":\"403.20\",\"pay\":\"2\"") && orders.contains("遵义 二路")
				&& orders.contains("\"count\":\"3\""));
		// Ordering from the cart empties the cart on the server.
		assertEquals("{\"getCartList\":[]}", Host.post(R.string.getCartList_url, "uid", uid));
		// Back: the cart shows again before the order screen is stopped and destroyed.
		c.pause();
		shopcar.restart().resume();
		c.stop().destroy();
		// The reloaded cart no longer lists the ordered goods and shows its empty view.
		assertTrue(Host.idleUntil(() -> !Host.texts(cart).contains("苗族手工银手镯"), 10000));
		assertTrue(shows(cart.findViewById(R.id.show_noData)));
	}

	@Test
	public void phoneMustMatchAndDeliveryNeedsAnAddressBeforeAnythingIsPosted() {
		LoginInfo user = Host.newUser();
		SubmitOrderActivity so = order();
		// The checks run in this order: an empty phone, then a phone of the wrong form, then a
		// missing address for delivery.
		pay(so, "", "请填写手机号码");
		pay(so, "12812345678", "请输入正确的手机号码");
		pay(so, "13812345678", "请填写收货地址");
		assertTrue(shows(so.findViewById(R.id.add_address)));
		// None of the refused taps posted an order.
		assertEquals("{\"getOrderList\":[]}", Host.post(R.string.getOrderList_url, "uid", user.getId()));
	}

	@Test
	public void aSecondSubmissionThatGetsNoAnswerIsToldAsFailedAndPaysNothing() {
		String uid = Host.newUser().getId();
		// The saved address has phone "1", yet the first submission below still succeeds.
		Host.post(R.string.addAddress_url, "uid", uid, "contact", "张三", "tel", "1", "area", "贵阳", "address", "一路");
		SubmitOrderActivity so = order();
		assertTrue(Host.idleUntil(() -> shows(so.findViewById(R.id.show_address)), 10000));
		so.findViewById(R.id.pay).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(text(R.string.pay_unpaid)), 10000));
		// The second tap goes through MerchantActivityTest.unreachable, along with the failure
		// text that tap must raise.
		MerchantActivityTest.unreachable(so.findViewById(R.id.pay), text(R.string.do_fial));
		// After the failure, neither the success toast nor the pay hand-off toast is recorded.
		assertFalse(ShadowToast.showedToast(text(R.string.do_succeed)) || ShadowToast.showedToast(text(R.string.pay_unpaid)));
	}

	@Test
	public void quantityDialogRefusesEmptyAndZeroAndLeavesTheOtherRowsCounts() {
		Host.newUser();
		// There are two rows, with counts 1 and 5; the dialog opens on the first row, because
		// view() returns the first goods_count found.
		SubmitOrderActivity so = order("1", "5");
		view(so, R.id.goods_count).performClick();
		Dialog quantity = ShadowDialog.getLatestDialog();
		EditText number = quantity.findViewById(R.id.et_numbercount_id);
		// Empty and zero are each refused with their own toast, and the dialog stays open.
		for (String typed : new String[] { "", "0" }) {
			number.setText(typed);
			quantity.findViewById(R.id.submit).performClick();
		}
		assertTrue(ShadowToast.showedToast("数量不能为空") && ShadowToast.showedToast("数量不能为负数或0"));
		assertTrue(quantity.isShowing());
		Host.idleUntil(() -> true, 0);
		// The first row still shows count 1 and price 12.0.
		assertTrue(Host.texts(so).containsAll(Arrays.asList("1", "12.0")));
		number.setText("3");
		// Cancelling with 3 typed changes nothing.
		quantity.findViewById(R.id.img_cancl).performClick();
		ListView goods = (ListView) view(so, R.id.group_listView);
		// The second row is built afresh from the adapter to read its count, which must still be
		// 5.
		View other = goods.getAdapter().getView(1, null, goods);
		assertEquals("5", ((TextView) other.findViewById(R.id.goods_count_edit)).getText().toString());
	}
}
