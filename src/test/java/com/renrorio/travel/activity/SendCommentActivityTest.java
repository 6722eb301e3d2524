/*
 * Covers the comment form. A logged-in user with a paid order comments on one goods from the order
 * info. Afterwards that goods no longer offers a comment, and the text appears in its comment
 * list. An empty text, a server refusal and no network each keep the form open. paidOrder and
 * commentOffers reach the offer buttons through MyOrderActivityTest's order screens.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.utils.SharePerfenceUtil;
import com.renrorio.travel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Commenting on a paid order's goods.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCommentActivityTest {

	@Before
	public void backend() {
		Host.backend();
	}

	/**
	 * Opens the form directly, with the goods id and the order info id as string extras.
	 */
	private static SendCommentActivity form(String gid, String infoId) {
		Intent it = new Intent(Host.app(), SendCommentActivity.class).putExtra("gid", gid).putExtra("infoId", infoId);
		return Robolectric.buildActivity(SendCommentActivity.class, it).setup().get();
	}

	/**
	 * Toasts are not reset before the click, so each call within one test expects a different
	 * text.
	 */
	private static void send(SendCommentActivity form, String text, int toast) {
		((EditText) form.findViewById(R.id.editText_write_comment)).setText(text);
		form.findViewById(R.id.send).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(Host.app().getString(toast)), 10000));
	}

	/** The seeded user's paid order, opened from My orders' paid tab. */
	private static OrderInfoActivity paidOrder() {
		// Works for whichever user is stored: waits for the first load, switches to the paid tab
		// and opens row 0 once it shows 贵州糟辣椒.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		assertTrue(Host.idleUntil(() -> orders.dialog == null, 10000));
		orders.findViewById(R.id.order_yespay).performClick();
		return MyOrderActivityTest.info(orders, "贵州糟辣椒");
	}

	/**
	 * Keeps only the visible go_comment buttons, so goods already commented on are left out.
	 */
	private static List<View> commentOffers(OrderInfoActivity info) {
		List<View> offers = new ArrayList<View>();
		for (View offer : MyShopCarActivityTest.views(info.findViewById(R.id.order_info_lv_id), R.id.go_comment,
				new ArrayList<View>())) {
			if (offer.getVisibility() == View.VISIBLE) {
				offers.add(offer);
			}
		}
		return offers;
	}

	/**
	 * A taller screen gives the order info list room to create all its rows as child views, which
	 * views can only find once they exist.
	 */
	@Test
	@Config(qualifiers = "h800dp")
	public void aPaidOrdersGoodsIsCommentedFromItsOrderAndThenOffersNoComment() throws Exception {
		// The seeded paid order's second goods is this job's; its first stays uncommented for the order tests.
		SharePerfenceUtil.setUserInfo(Host.app(),
				Utils.analyLoginInfo(Host.post(R.string.login_url, "tel", "13800000000", "pwd", "123456")));
		OrderInfoActivity info = paidOrder();
		// Index 1 of the visible offers is the order's second goods.
		commentOffers(info).get(1).performClick();
		SendCommentActivity form = Robolectric.buildActivity(SendCommentActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		send(form, "糟辣椒够味", R.string.comment_success);
		// After a successful comment, the form starts the order list and finishes.
		assertEquals(MyOrderActivity.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
		assertTrue(form.isFinishing());
		// Reloading the order leaves a single offer, for the first goods.
		assertEquals(1, commentOffers(paidOrder()).size());
		// Goods 4 is the goods just commented on, so its comment list shows the new text.
		Intent it = new Intent(Host.app(), GoodsCommentListActivity.class).putExtra("goods_id", "4");
		GoodsCommentListActivity comments = Robolectric.buildActivity(GoodsCommentListActivity.class, it).setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(comments).contains("糟辣椒够味"), 10000));
	}

	@Test
	public void emptyIsRefusedLongIsCutAndARefusalOrNoNetworkKeepsTheForm() {
		// Nobody logged in: the server refuses.
		SendCommentActivity form = form("19", "0");
		// An empty text is refused with leave_msg_first.
		send(form, "", R.string.leave_msg_first);
		send(form, "好", R.string.comment_fals);
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
		EditText box = form.findViewById(R.id.editText_write_comment);
		box.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		// Of the 41 characters set, the box keeps 40, and the counter reads 40/40.
		assertEquals(40, box.length());
		assertEquals("40/40", ((TextView) form.findViewById(R.id.show_count)).getText().toString());
		Host.offline();
		send(form, "好", R.string.net_work_not_use);
		// The server's comments for goods 19 do not include the text, so neither failed send was
		// stored.
		assertFalse(Host.post(R.string.comment_list_url, "type", "2", "type_id", "19").contains("\"好\""));
	}
}
