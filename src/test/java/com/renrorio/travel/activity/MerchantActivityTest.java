/*
 * Drives the merchants tab and a merchant's screen against the test backend. It covers the list's
 * reload and load-more, the info screen with its intro and goods tabs, and collecting. It also
 * covers the call and map hand-offs, and a location that cannot be read. The helpers open and
 * unreachable are static so other tests can reuse them. unreachable swaps the process-wide
 * ProxySelector, so it puts the old one back in a finally block before any later request runs.
 */
package com.renrorio.travel.activity;

import static com.renrorio.travel.activity.BuyGoodsActivityTest.*;
import static com.renrorio.travel.activity.GoodsInfoActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The merchants tab, a merchant's screen with its two tabs, and the way to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantActivityTest {

	/**
	 * Builds the merchant screen from the given intent and waits up to ten seconds until its
	 * progress dialog is gone and the merchant bean has arrived, so callers can read the loaded
	 * fields right away.
	 */
	static MerchantInfoActivity open(Intent in) {
		final MerchantInfoActivity info = Robolectric.buildActivity(MerchantInfoActivity.class, in).setup().get();
		assertTrue(Host.idleUntil(() -> info.dialog == null && info.merchantInfoBean != null, 10000));
		return info;
	}

	/** Taps the view while no request reaches the backend, until the toast. */
	static void unreachable(View view, String toast) {
		// Keeps the current selector so the finally block can restore it; leaving the replacement
		// in place would send every later request in the JVM through it as well.
		ProxySelector reach = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI is routed through an HTTP proxy on local port 1, so the request made
				// by the click gets no answer from the backend and the screen takes its failure
				// path.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// Cleared first so the awaited toast can only come from this click.
			ShadowToast.reset();
			view.performClick();
			toasted(toast);
		} finally {
			ProxySelector.setDefault(reach);
		}
	}

	@Test
	public void listsMerchantsAndOpensOneWithItsIntroGoodsCollectTelAndMap() {
		MerchantActivity tab = tab(3);
		ListView list = tab.listView;
		reloaded(list, null);
		assertEquals(7, list.getCount());
		more(list);
		toasted("没有更多数据了");
		// A load-more that failed asks its page again.
		unreachable(list.findViewById(R.id.xlistview_footer_hint), "没有更多数据了");
		more(list);
		assertEquals("1", tab.currentMap.get("now_page"));
		list.performItemClick(null, 1, 1);
		final MerchantInfoActivity info = open(shadowOf(tab).getNextStartedActivity());
		assertEquals("[黔味坊特产店, 贵阳市南明区中华南路128号, 0851-85561234]", "[" + text(info, R.id.merchant_name) + ", "
				+ text(info, R.id.merchant_address) + ", " + text(info, R.id.merchant_tel) + "]");
		// The picture counts as loaded once the image view no longer shows the nopicture resource
		// it was created from.
		assertTrue(Host.idleUntil(() -> shadowOf(info.img.getDrawable()).getCreatedFromResId() != R.drawable.nopicture, 10000));
		final MerchantIntroActivity intro = (MerchantIntroActivity) info.getLocalActivityManager().getActivity("intro");
		assertTrue(Host.idleUntil(() -> intro.intro.getText().toString().contains("专营贵州地方特产二十年"), 10000));
		// The goods activity is read from the local activity manager only after switching to tab
		// 1, because the tab's activity is created when the tab is first shown.
		info.getTabHost().setCurrentTab(1);
		final MerchantGoodsActivity goods = (MerchantGoodsActivity) info.getLocalActivityManager().getActivity("goods_sell");
		assertTrue(Host.idleUntil(() -> goods.listView.getCount() == 7, 10000));
		goods.listView.performItemClick(null, 2, 2);
		// The goods detail is started from the application context, so its intent is read from the
		// app's shadow, not from the info screen's.
		assertEquals("3", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("goods_id"));
		collectAndUncollect(info, "黔味坊特产店");
		// A collect or uncollect that got no answer reports failure and keeps the star.
		View star = info.findViewById(R.id.search_img_id);
		unreachable(star, "收藏失败");
		assertEquals(R.drawable.star1_shopinfo, star(info));
		star.performClick();
		toasted("收藏成功");
		unreachable(star, "取消收藏失败");
		assertEquals(R.drawable.star2_shopinfo, star(info));
		View screen = info.getWindow().getDecorView();
		assertEquals("tel:0851-85561234", tap(screen, R.id.merchant_tel_icon).getDataString());
		Intent navigate = tap(screen, R.id.merchant_location);
		// The map intent carries longitude first and latitude second, separated by a comma.
		assertEquals("106.7135,26.5783", navigate.getStringExtra("long_lat"));
		NavigationMerchantActivity map = Robolectric.buildActivity(NavigationMerchantActivity.class, navigate).setup().get();
		Intent geo = shadowOf(map).getNextStartedActivity();
		// The navigation screen swaps the pair for the geo URI: long_lat 106.7135,26.5783 becomes
		// geo:26.5783,106.7135, with the same point repeated as the query, and the screen finishes
		// after handing off.
		assertEquals(Intent.ACTION_VIEW + " geo:26.5783,106.7135?q=26.5783,106.7135", geo.getAction() + " " + geo.getDataString());
		assertTrue(map.isFinishing());
		// Merchant 5 has no location, so tapping the location row starts nothing and only shows
		// the toast.
		MerchantInfoActivity none = open(new Intent(Host.app(), MerchantInfoActivity.class).putExtra("merchant_id", "5"));
		assertNull(tap(none.getWindow().getDecorView(), R.id.merchant_location));
		assertEquals("暂时无法定位该商铺", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPointThatIsNotLonLatTellsTheUserAndOpensNoMap() {
		// A single number with no comma gives no pair to build a geo URI from.
		Intent in = new Intent(Host.app(), NavigationMerchantActivity.class).putExtra("long_lat", "106.7135");
		NavigationMerchantActivity map = Robolectric.buildActivity(NavigationMerchantActivity.class, in).setup().get();
		assertEquals("暂时无法定位该商铺", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		assertTrue(map.isFinishing());
	}
}
