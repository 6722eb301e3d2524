/*
 * Exercises the delivery address list and the add form against the backend, checking both the
 * screens and the server's list. The helpers add and click go through the real buttons and wait on
 * toasts. tap finds buttons repeated across rows by id, in view-tree order.
 * Constant.cacheOrderlist is static and is filled by the order screen, so it is reset after every
 * test.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.Utils;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Delivery addresses: the list, adding, setting the default and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {
	/**
	 * Form fields in the order add takes its values: contact, phone, area, detailed address.
	 */
	private static final int[] FIELDS = { R.id.add_contact, R.id.add_tel, R.id.add_area, R.id.add_address_detail };

	@Before
	public void backend() {
		Host.backend();
	}

	@After
	public void clear() {
		Constant.cacheOrderlist = new ArrayList<>();
	}

	/**
	 * Clicks the index-th view with this id, counted in the depth-first order of
	 * MyShopCarActivityTest.views, so index 0 is the first row's button.
	 */
	private static void tap(Activity a, int id, int index) {
		MyShopCarActivityTest.views(a.getWindow().getDecorView(), id, new ArrayList<View>()).get(index).performClick();
	}

	private static void click(Activity a, int id, int index, int toast) {
		tap(a, id, index);
		// Waits up to ten seconds for a toast with the resource's text; an earlier toast with the
		// same text also satisfies it, so callers reset toasts when that matters.
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(Host.app().getString(toast)), 10000));
	}

	/**
	 * Adds one address through the list's add button and the add form. values needs at least four
	 * entries. The method returns only after the form has finished and its last toast says the
	 * address was saved.
	 */
	static void add(MyAddressActivity list, String... values) {
		list.findViewById(R.id.search_img_id).performClick();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		for (int i = 0; i < 4; i++) {
			((EditText) add.findViewById(FIELDS[i])).setText(values[i]);
		}
		tap(add, R.id.add_address_save, 0);
		assertTrue(Host.idleUntil(add::isFinishing, 10000));
		assertEquals(Host.app().getString(R.string.address_saved), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the user's addresses straight from the backend, bypassing the screens.
	 */
	private static String server(String uid) {
		return Host.post(R.string.getAddressList_url, "uid", uid);
	}

	@Test
	public void addressesAreAddedSetDefaultForTheOrderAndDeletedHereAndOnTheServer() {
		String uid = Host.newUser().getId();
		ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class).setup();
		MyAddressActivity list = c.get();
		assertTrue(Host.idleUntil(() -> Host.texts(list).contains("暂无数据"), 10000));
		add(list, "张三", "13900000001", "贵阳", "一路");
		add(list, "李四", "13900000002", "遵义", "二路");
		// Pausing and resuming makes the list load again, so both new addresses show.
		c.pause().resume();
		assertTrue(Host.idleUntil(() -> Host.texts(list).contains("遵义 二路"), 10000));
		// Text index 4 falls on the first row's default mark and index 9 on the second row's, so a
		// change to the row layout moves these positions.
		assertEquals("默认", Host.texts(list).get(4));
		tap(list, R.id.address_set_default, 1);
		assertTrue(Host.idleUntil(() -> "默认".equals(Host.texts(list).get(9)), 10000));
		// The order screen shows 李四 once it is the default, so the default set here is the one the
		// order picks up.
		SubmitOrderActivity order = SubmitOrderActivityTest.order();
		TextView shown = order.findViewById(R.id.address_info);
		assertTrue(Host.idleUntil(() -> shown.getText().toString().startsWith("李四"), 10000));
		tap(list, R.id.address_delete, 0);
		assertTrue(Host.idleUntil(() -> !Host.texts(list).contains("张三"), 10000));
		assertTrue(Host.texts(list).contains("李四"));
		// Both the list and the server lose only the deleted row.
		assertTrue(server(uid).contains("李四") && !server(uid).contains("张三"));
	}

	@Test
	public void eachEmptyFieldIsRefusedAndAnAddressAddedForTheOrderBecomesDefault() {
		String uid = Host.newUser().getId();
		Host.post(R.string.addAddress_url, "uid", uid, "contact", "张三", "tel", "1", "area", "贵阳", "address", "一路");
		Intent fromOrder = new Intent(Host.app(), MyAddressActivity.class).putExtra("fromsubmit", "1");
		MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class, fromOrder).setup().get();
		list.findViewById(R.id.search_img_id).performClick();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		// Each pass blanks one field with a single space, so whitespace alone counts as empty.
		// Toasts are reset per pass so the awaited refusal comes from this save.
		for (int empty = 0; empty < 4; empty++) {
			ShadowToast.reset();
			for (int i = 0; i < 4; i++) {
				((EditText) add.findViewById(FIELDS[i])).setText(i == empty ? " " : "王五");
			}
			click(add, R.id.add_address_save, 0, R.string.address_field_empty);
		}
		((EditText) add.findViewById(FIELDS[3])).setText("王五");
		click(add, R.id.add_address_save, 0, R.string.address_saved);
		// Opened with fromsubmit 1, the new address is saved with def 1 even though the user
		// already had an address.
		assertTrue(server(uid).contains("\"contact\":\"王五\",\"tel\":\"王五\",\"area\":\"王五\",\"address\":\"王五\",\"def\":\"1\""));
	}

	@Test
	public void anActionTheServerRefusesLeavesTheRow() throws Exception {
		String uid = Host.newUser().getId();
		Host.post(R.string.addAddress_url, "uid", uid, "contact", "张三", "tel", "1", "area", "贵阳", "address", "一路");
		MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(list).contains("张三"), 10000));
		// Deletes the address on the server behind the list's back, so the row's delete is refused
		// and the row stays.
		Host.post(R.string.deleteAddress_url, "uid", uid, "id", Utils.analyAddress(server(uid)).get(0).getId());
		click(list, R.id.address_delete, 0, R.string.address_do_fial);
		assertTrue(Host.texts(list).contains("张三"));
	}

	@Test
	public void anOfflineStartReloadsFromItsRetryAndAReloadWithNoAddressesLeavesNoOldRow() throws Exception {
		String uid = Host.newUser().getId();
		Host.post(R.string.addAddress_url, "uid", uid, "contact", "张三", "tel", "1", "area", "贵阳", "address", "一路");
		// Offline during setup, so the first load fails and the retry button update_data is what
		// loads the list once online.
		Host.offline();
		Intent fromOrder = new Intent(Host.app(), MyAddressActivity.class).putExtra("fromsubmit", "1");
		ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class, fromOrder).setup();
		MyAddressActivity list = c.get();
		Host.online();
		list.findViewById(R.id.update_data).performClick();
		assertTrue(Host.idleUntil(() -> Host.texts(list).contains("张三"), 10000));
		// Removing the only address on the server makes the next reload empty, and the old row
		// must not stay on screen.
		Host.post(R.string.deleteAddress_url, "uid", uid, "id", Utils.analyAddress(server(uid)).get(0).getId());
		c.pause().resume();
		assertTrue(Host.idleUntil(() -> Host.texts(list).contains("暂无数据"), 10000));
		assertFalse(Host.texts(list).contains("张三"));
	}
}
