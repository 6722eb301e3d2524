/*
 * Tests the goods detail screen against the backend replacement. open builds the screen for a
 * goods id and waits for its data; tap and star read what a click started and which star drawable
 * is shown. collectAndUncollect walks a collect round trip, and share waits for the popup that
 * each share tap opens. The collect state is checked both on screen and by asking the server for
 * the logged-in user's collect list.
 */
package com.renrorio.travel.activity;

import static com.renrorio.travel.activity.BuyGoodsActivityTest.toasted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.Comment;
import com.renrorio.travel.beans.LoginInfo;
import com.renrorio.travel.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The goods detail: what it shows and opens, collecting, sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsInfoActivityTest {

	/** The detail a goods row opens, once its data has come. */
	static GoodsInfoActivity open(String id) {
		Host.backend();
		Intent in = new Intent(Host.app(), GoodsInfoActivity.class).putExtra("goods_id", id).putExtra("type", "1");
		final GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class, in).setup().get();
		// The screen counts as loaded once the price has text and the carousel's point views
		// exist; type 1 is what a goods row passes.
		assertTrue(Host.idleUntil(() -> info.goods_info_price.length() > 0 && info.pointViews != null, 10000));
		return info;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int star(Activity a) {
		// The resource id the star drawable was made from: star2 is filled, star1 is empty.
		return shadowOf(((ImageView) a.findViewById(R.id.search_img_id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the view: the activity it started. */
	static Intent tap(View root, int id) {
		root.findViewById(id).performClick();
		// Reads the app's started-activity queue at once, so the start must happen within the
		// click.
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/** Collects, then uncollects, the item shown, as the user logged in now. */
	static void collectAndUncollect(Activity a, String name) {
		// A new user is logged in first, so the star tap collects instead of asking the user to
		// log in.
		LoginInfo user = Host.newUser();
		a.findViewById(R.id.search_img_id).performClick();
		toasted("收藏成功");
		assertEquals(R.drawable.star2_shopinfo, star(a));
		assertTrue(Host.post(R.string.collect_list_url, "uid", user.getId()).contains(name));
		a.findViewById(R.id.search_img_id).performClick();
		toasted("已取消收藏");
		assertEquals(R.drawable.star1_shopinfo, star(a));
		// After uncollecting, the user's collect list on the server is empty.
		assertEquals("{\"collect_list\":[]}", Host.post(R.string.collect_list_url, "uid", user.getId()));
	}

	@Test
	public void showsTheGoodsImagesAndCommentsAndOpensItsLinks() {
		GoodsInfoActivity info = open("2");
		assertEquals("[麻辣牛肉干, 8.5折, 45.00, ￥38.25, 黔味坊特产店]", "[" + text(info, R.id.goods_info_name2) + ", "
				+ text(info, R.id.goods_info_discount) + ", " + text(info, R.id.goods_info_oldPrice) + ", "
				+ text(info, R.id.goods_info_price) + ", " + text(info, R.id.merchant_name) + "]");
		assertEquals(View.GONE, info.no_discount.getVisibility());
		assertEquals("规格：250克/袋", info.goods_info_attribute.getText().toString());
		// Three images give three carousel points and three pages.
		assertEquals(3, info.group.getChildCount());
		assertEquals(3, info.goods_viewpager.getAdapter().getCount());
		// The seed's two comments, and any a buyer has added since.
		final int count = info.goods_comment_listView.getCount();
		assertTrue(count >= 2 && info.show_nocomment.getVisibility() == View.GONE);
		// The intro shows 6 lines; show all lifts the limit to Integer.MAX_VALUE, and a second tap
		// restores 6 lines ending in an ellipsis.
		assertEquals(6, info.goods_info_intro.getMaxLines());
		info.layout_show_all.performClick();
		assertEquals(Integer.MAX_VALUE, info.goods_info_intro.getMaxLines());
		info.layout_show_all.performClick();
		assertEquals(TextUtils.TruncateAt.END, info.goods_info_intro.getEllipsize());
		assertEquals(6, info.goods_info_intro.getMaxLines());
		Intent dial = tap(info.getWindow().getDecorView(), R.id.merchant_tel_icon);
		assertEquals(Intent.ACTION_DIAL + " tel:0851-85561234", dial.getAction() + " " + dial.getDataString());
		// The merchant image opens the merchant with id 1.
		assertEquals("1", tap(info.merchant_img, R.id.merchant_img).getStringExtra("merchant_id"));
		Intent all = tap(info.layout_allcomment, R.id.layout_allcomment);
		final ListView list = (ListView) Robolectric.buildActivity(GoodsCommentListActivity.class, all).setup().get()
				.findViewById(R.id.goods_comment_listView);
		// The full comment list must hold the same count the detail showed, with the checked seed
		// comment as its last row.
		assertTrue(Host.idleUntil(() -> list.getCount() == count, 10000));
		assertEquals("味道很正宗，麻辣够劲，已经回购第三次了。", ((Comment) list.getItemAtPosition(count - 1)).getContent());
		// Goods 27 has no discount and no comments, so the discount block and the comment list are
		// hidden.
		info = open("27");
		assertEquals("客栈特色早餐券", text(info, R.id.goods_info_name));
		assertEquals(View.GONE, info.yes_discount.getVisibility());
		assertEquals(View.VISIBLE, info.show_nocomment.getVisibility());
		assertEquals(View.GONE, info.showcomment.getVisibility());
	}

	@Test
	public void offlineShowsTheNoNetworkPanelWhoseRetryLoadsTheGoodsOnceOnlineAndBackCloses() {
		Host.backend();
		Host.offline();
		Intent in = new Intent(Host.app(), GoodsInfoActivity.class).putExtra("goods_id", "2").putExtra("type", "1");
		GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class, in).setup().get();
		assertEquals(View.VISIBLE, info.show_noNetwork.getVisibility());
		info.update_data.performClick();
		// A retry while offline ends once the loading dialog is gone, and the panel stays.
		assertTrue(Host.idleUntil(() -> info.dialog == null, 5000));
		assertEquals(View.VISIBLE, info.show_noNetwork.getVisibility());
		Host.online();
		info.update_data.performClick();
		// Online, the same retry loads goods 2.
		assertTrue(Host.idleUntil(() -> "￥38.25".equals(text(info, R.id.goods_info_price)), 10000));
		assertEquals(View.GONE, info.show_noNetwork.getVisibility());
		// Offline, the header's back still closes the screen.
		Host.offline();
		GoodsInfoActivity off = Robolectric.buildActivity(GoodsInfoActivity.class, in).setup().get();
		off.back_img_id.performClick();
		assertTrue(off.isFinishing());
	}

	@Test
	public void collectingAsksToLogInThenFillsAndEmptiesTheStarAsTheServerDoes() {
		GoodsInfoActivity info = open("3");
		info.goods_collect.performClick();
		// With no user logged in, a collect tap asks the user to log in instead.
		assertEquals("您还未登录，现在去登录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		collectAndUncollect(info, "花溪牛肉粉礼盒");
		// A collect or uncollect that got no answer reports failure and keeps the star.
		MerchantActivityTest.unreachable(info.goods_collect, "收藏失败");
		info.goods_collect.performClick();
		// After the failure, a collect that does get an answer works again.
		toasted("收藏成功");
		MerchantActivityTest.unreachable(info.goods_collect, "取消收藏失败");
		// The failed uncollect keeps the filled star.
		assertEquals(R.drawable.star2_shopinfo, star(info));
	}

	static PopupWindow share(GoodsInfoActivity info, final PopupWindow last) {
		info.goods_share.performClick();
		// Waits for a showing popup newer than last, so a second share is not mistaken for the
		// first.
		assertTrue(Host.idleUntil(() -> shadowOf(Host.app()).getLatestPopupWindow() != last
				&& shadowOf(Host.app()).getLatestPopupWindow().isShowing(), 10000));
		return shadowOf(Host.app()).getLatestPopupWindow();
	}

	@Test
	public void shareHandsTextAndLinkToTheChooserAndCancelCloses() {
		GoodsInfoActivity info = open("2");
		PopupWindow pop = share(info, null);
		Intent chooser = tap(pop.getContentView(), R.id.btn_share_id);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps a send intent whose text is the share text, the goods name and the
		// download path, with nothing between them.
		assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND + Constant.SHOW_CONTENT + "麻辣牛肉干" + Constant.DOWN_APK_PATH,
				chooser.getAction() + send.getAction() + send.getStringExtra(Intent.EXTRA_TEXT));
		// The window is closed once the text has been handed on.
		assertFalse(pop.isShowing());
		pop = share(info, pop);
		pop.getContentView().findViewById(R.id.btn_share_cancel_id).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void delcollectRemovesTheItemOfItsTypeAndHandsOnTheServerCode() {
		GoodsInfoActivity info = open("5");
		LoginInfo user = Host.newUser();
		Host.post(R.string.collect_url, "uid", user.getId(), "type", "2", "type_id", "5");
		final String[] code = { null };
		// The handler records the message's what and obj; the lambda returns true because the
		// string it builds is never null.
		info.delcollect("2", "5", new Handler(Looper.getMainLooper(), m -> (code[0] = m.what + ":" + m.obj) != null));
		// Waits up to 10 s for a message with what 600 and obj 1.
		assertTrue(Host.idleUntil(() -> "600:1".equals(code[0]), 10000));
		assertEquals("{\"collect_list\":[]}", Host.post(R.string.collect_list_url, "uid", user.getId()));
	}
}
