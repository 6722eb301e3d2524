package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.Order;
import com.renrorio.travel.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Commenting on an ordered goods. The app offers comment only on a paid order's goods, and no
 * order of a new user can become paid (see the report), so the form is opened as the offer opens
 * it, for a new user's unpaid order of 古树红茶.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCommentActivityTest {

	@Before
	public void backend() {
		Host.backend();
	}

	private static SendCommentActivity form(String gid, String infoId) {
		Intent it = new Intent(Host.app(), SendCommentActivity.class).putExtra("gid", gid).putExtra("infoId", infoId);
		return Robolectric.buildActivity(SendCommentActivity.class, it).setup().get();
	}

	private static void send(SendCommentActivity form, String text, int toast) {
		((EditText) form.findViewById(R.id.editText_write_comment)).setText(text);
		form.findViewById(R.id.send).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(Host.app().getString(toast)), 10000));
	}

	@Test
	public void postedCommentOpensMyOrdersMarksTheItemAndShowsOnTheGoods() throws Exception {
		String uid = Host.newUser().getId();
		Host.post(R.string.submitOrder_url, "uid", uid, "orderInfo", "[{\"gid\":\"19\"}]", "claim", "1");
		Order item = Utils.analygetOrderList(Host.post(R.string.getOrderList_url, "uid", uid), "getOrderList").get(0)
				.getOrderList().get(0);
		SendCommentActivity form = form(item.getGid(), item.getInfoId());
		send(form, "古树红茶很香", R.string.comment_success);
		assertEquals(MyOrderActivity.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
		assertTrue(form.isFinishing());
		item = Utils.analygetOrderList(Host.post(R.string.getOrderList_url, "uid", uid), "getOrderList").get(0)
				.getOrderList().get(0);
		assertEquals("1", item.getComment());
		Intent it = new Intent(Host.app(), GoodsCommentListActivity.class).putExtra("goods_id", "19");
		GoodsCommentListActivity comments = Robolectric.buildActivity(GoodsCommentListActivity.class, it).setup().get();
		assertTrue(Host.idleUntil(() -> Host.texts(comments).contains("古树红茶很香"), 10000));
	}

	@Test
	public void emptyIsRefusedLongIsCutAndARefusalOrNoNetworkKeepsTheForm() {
		// Nobody logged in: the server refuses.
		SendCommentActivity form = form("19", "0");
		send(form, "", R.string.leave_msg_first);
		send(form, "好", R.string.comment_fals);
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
		EditText box = form.findViewById(R.id.editText_write_comment);
		box.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		assertEquals(39, box.length());
		assertEquals("40/40", ((TextView) form.findViewById(R.id.show_count)).getText().toString());
		Host.offline();
		send(form, "好", R.string.net_work_not_use);
		assertFalse(Host.post(R.string.comment_list_url, "type", "2", "type_id", "19").contains("\"好\""));
	}
}
