/*
 * Tests the collections screen, which lists the logged-in user's collected goods, merchants and
 * information under three tabs. Each test registers a new user through Host and adds collections
 * by posting collect_url directly before it opens the screen, so the first load already sees them.
 * As the tabs show, type 2 is a goods, 1 a merchant and 3 an information item. A tab is read by
 * rendering the adapter's first row afresh.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's collections, split into goods, merchants and information.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectListActivityTest {

	@Before
	public void setUp() {
		Host.backend();
	}

	private static ListView open() {
		CollectListActivity collect = Robolectric.buildActivity(CollectListActivity.class).setup().get();
		final ListView list = (ListView) collect.findViewById(R.id.listView_collect);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null, 10000));
		return list;
	}

	private static String tab(ListView list, int tab) {
		list.getRootView().findViewById(tab).performClick();
		// Renders row 0 with no recycled view and returns its first text, so it reads what the
		// adapter holds now, not what was last drawn.
		return Host.texts(list.getAdapter().getView(0, null, list)).get(0);
	}

	private static Intent tap(ListView list) {
		list.performItemClick(null, 0, 0);
		// Waits up to 5 s for the started detail; returns null if none comes.
		return Host.nextStarted(5000);
	}

	@Test
	public void eachTabShowsItsCollectionsAndATapOpensTheDetail() {
		String uid = Host.newUser().getId();
		Host.post(R.string.collect_url, "uid", uid, "type", "2", "type_id", "1", "e_uid", "1");
		Host.post(R.string.collect_url, "uid", uid, "type", "1", "type_id", "2", "e_uid", "2");
		// The information collect is posted with an empty e_uid.
		Host.post(R.string.collect_url, "uid", uid, "type", "3", "type_id", "1", "e_uid", "");
		ListView list = open();
		// The goods tab is shown first and holds only the goods collect.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("贵州风味豆豉", Host.texts(list.getAdapter().getView(0, null, list)).get(0));
		Intent goods = tap(list);
		assertEquals(GoodsInfoActivity.class.getName() + " 1", goods.getComponent().getClassName() + " " + goods.getStringExtra("goods_id"));
		assertEquals("苗岭银饰工坊", tab(list, R.id.collect_merchant));
		Intent merchant = tap(list);
		assertEquals(MerchantInfoActivity.class.getName() + " 2", merchant.getComponent().getClassName() + " " + merchant.getStringExtra("merchant_id"));
		assertEquals("黄果树瀑布进入丰水期，最佳观赏季到来", tab(list, R.id.collect_info));
		Intent info = tap(list);
		assertEquals(InformationInfoActivity.class.getName() + " 1", info.getComponent().getClassName() + " " + info.getStringExtra("information_id"));
	}

	@Test
	public void aTabWithNoneShowsItsToastAndTheNoDataPanel() {
		String uid = Host.newUser().getId();
		Host.post(R.string.collect_url, "uid", uid, "type", "3", "type_id", "2", "e_uid", "");
		ListView list = open();
		list.getRootView().findViewById(R.id.collect_merchant).performClick();
		assertEquals("暂无此类收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.show_noData).getVisibility());
		// An empty tab drops its adapter rather than keeping another tab's rows.
		assertEquals(null, list.getAdapter());
		// The information collect is still found on its own tab.
		assertEquals("荔波小七孔景区推出夜游项目", tab(list, R.id.collect_info));
	}

	@Test
	public void offlineShowsTheNoNetworkPanelAndReloadLoadsOnceOnline() {
		String uid = Host.newUser().getId();
		Host.post(R.string.collect_url, "uid", uid, "type", "2", "type_id", "3", "e_uid", "1");
		Host.offline();
		CollectListActivity collect = Robolectric.buildActivity(CollectListActivity.class).setup().get();
		View noNetwork = collect.findViewById(R.id.show_noNetwork);
		assertEquals(View.VISIBLE, noNetwork.getVisibility());
		// Offline, the tab menu is hidden along with the list.
		assertEquals(View.GONE, collect.findViewById(R.id.layout_menu).getVisibility());
		Host.online();
		collect.findViewById(R.id.update_data).performClick();
		final ListView list = (ListView) collect.findViewById(R.id.listView_collect);
		assertTrue(Host.idleUntil(() -> list.getAdapter() != null, 10000));
		assertEquals(View.GONE, noNetwork.getVisibility());
		assertEquals("花溪牛肉粉礼盒", Host.texts(list.getAdapter().getView(0, null, list)).get(0));
	}

	@Test
	public void aReloadThatFindsNoCollectionsLeavesNoOldRows() {
		String uid = Host.newUser().getId();
		Host.post(R.string.collect_url, "uid", uid, "type", "2", "type_id", "1", "e_uid", "1");
		ListView list = open();
		// The collect is deleted on the server after the screen has loaded it.
		Host.post(R.string.delete_collect_url, "uid", uid, "type", "2", "id", "1");
		list.getRootView().findViewById(R.id.update_data).performClick();
		// A reload that finds nothing must clear the adapter, not keep the old row.
		assertTrue(Host.idleUntil(() -> list.getAdapter() == null, 10000));
	}
}
