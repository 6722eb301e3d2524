/*
 * Feeds hand-written JSON replies to the Utils parsers: which fields land where, which shapes are
 * refused with JSONException, and how empty input is treated.
 */
package com.renrorio.travel.utils;

import static org.junit.Assert.*;

import com.renrorio.travel.beans.Order;
import com.renrorio.travel.beans.PlatformAdBean;
import com.renrorio.travel.constant.Constant;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parsers of the server's replies: the shapes they read and the replies they refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void fieldsAreReadByNameWithIntsNestedListsAndMissingKeysLeftUnset() throws JSONException {
		Order order = Utils.analygetOrderList("{\"getOrderList\":[{\"orderId\":\"7\",\"totalPrice\":12.5,\"tel\":null,"
				+ "\"orderList\":[{\"gid\":\"3\"},{\"gid\":\"4\"}]}]}", "getOrderList").get(0);
		assertEquals("7", order.getOrderId());
		// A JSON number is read back as the string 12.5.
		assertEquals("12.5", order.getTotalPrice());
		// An explicit JSON null gives null, and so does a missing key such as pay.
		assertNull(order.getTel());
		assertNull(order.getPay());
		assertEquals("4", order.getOrderList().get(1).getGid());
		assertEquals("2", Utils.analygetInforClassList("{\"a\":[{\"citylist\":[{\"cityid\":\"2\"}]}]}", "a").get(0)
				.getCitylist().get(0).getCityid());
		List<PlatformAdBean> ads = Utils.analyPlatformAdBeanList("{\"getPlatformAd\":[{\"hour\":24},{\"hour\":\"6\"},{}]}");
		assertEquals(24, ads.get(0).getHour());
		assertEquals(6, ads.get(1).getHour());
		// hour accepts an int or a numeric string, and is 0 when absent.
		assertEquals(0, ads.get(2).getHour());
		// What the offline cache writes comes back whole.
		Order cached = Utils.toBean(Utils.toJson(order), Order.class);
		assertEquals("12.5", cached.getTotalPrice());
		assertEquals("4", cached.getOrderList().get(1).getGid());
	}

	@Test
	public void malformedOrMisshapenRepliesThrowJsonExceptionOnly() throws Exception {
		// The refused replies are: empty text, HTML, an object where a list belongs, a missing
		// list key, a list of strings, login as an empty object, a non-numeric hour, and an
		// orderList given as a string.
		List<Callable<?>> replies = Arrays.<Callable<?>> asList(() -> Utils.analyGoodsList(""),
				() -> Utils.analyGoodsList("<html>"), () -> Utils.analyGoodsList("{\"goods_list\":{}}"),
				() -> Utils.analyGoodsList("{\"callback\":\"2\"}"), () -> Utils.analyGoodsList("{\"goods_list\":[\"a\"]}"),
				() -> Utils.analyGoodsInfo(""), () -> Utils.analyCheck("{\"login\":{}}"),
				() -> Utils.analyPlatformAdBeanList("{\"getPlatformAd\":[{\"hour\":\"soon\"}]}"),
				() -> Utils.analygetOrderList("{\"o\":[{\"orderList\":\"none\"}]}", "o"));
		for (Callable<?> reply : replies) {
			try {
				// A normal return reaches fail(), and any exception other than JSONException
				// escapes and fails the test too.
				reply.call();
				fail();
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void noReplyGivesNoVersionAndLeavesTheShareTextAsItIs() throws JSONException {
		assertNull(Utils.analyversion(null));
		assertNull(Utils.analyversion(""));
		String text = Constant.SHOW_CONTENT;
		Utils.analyShareContent(null);
		// assertSame shows the share text is the very same reference, not merely an equal one.
		assertSame(text, Constant.SHOW_CONTENT);
	}
}
