/*
 * Checks the user's page in both login states. With a stored user, it shows the name and loads the
 * avatar from the backend. Its rows then open collect, cart and orders, and its state row logs
 * out, clearing the stored id and closing the page. With no stored user, the page shows the
 * not-logged-in name and the login label.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.LoginInfo;
import com.renrorio.travel.utils.SharePerfenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's page, logged in and out.
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	@Before
	public void setUp() {
		Host.backend();
	}

	/**
	 * Clicks a row and returns the class name of the activity started next, waiting up to five
	 * seconds for it; rows clicked one after another each yield their own start.
	 */
	private static String opened(MyActivity my, int row) {
		my.findViewById(row).performClick();
		return Host.nextStarted(5000).getComponent().getClassName();
	}

	@Test
	public void loggedInShowsNameAndAvatarOpensTheRowsAndLogsOut() {
		LoginInfo user = new LoginInfo();
		user.setId("1");
		user.setName("游客小王");
		// The avatar URL points at an image on the test backend, so the page fetches a real
		// bitmap.
		user.setImg("http://127.0.0.1:8089/img/goods1.png");
		SharePerfenceUtil.setUserInfo(Host.app(), user);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("游客小王", ((TextView) my.findViewById(R.id.user_name)).getText().toString());
		final ImageView avatar = (ImageView) my.findViewById(R.id.user_img);
		// The avatar counts as loaded once the view holds a BitmapDrawable.
		assertTrue(Host.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable, 10000));
		assertEquals(CollectListActivity.class.getName(), opened(my, R.id.layout_goods_collect));
		assertEquals(MyShopCarActivity.class.getName(), opened(my, R.id.layout_my_shopcar));
		assertEquals(MyOrderActivity.class.getName(), opened(my, R.id.layout_my_order));
		TextView state = (TextView) my.findViewById(R.id.user_state);
		assertEquals(Host.app().getString(R.string.cancel_login), state.getText().toString());
		// With a user logged in, the state row reads cancel_login and logs out: it opens the login
		// screen, clears the stored user's id and finishes this page.
		assertEquals(LoginActivity.class.getName(), opened(my, R.id.user_state));
		assertNull(SharePerfenceUtil.getUserInfo(Host.app()).getId());
		assertTrue(my.isFinishing());
	}

	@Test
	public void loggedOutShowsNotLoggedInAndTheLoginButton() {
		// No user is stored in this test, so the page takes its logged-out branch for both texts.
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(Host.app().getString(R.string.member_isnot_login), ((TextView) my.findViewById(R.id.user_name)).getText().toString());
		assertEquals(Host.app().getString(R.string.my_order_login), ((TextView) my.findViewById(R.id.user_state)).getText().toString());
	}
}
