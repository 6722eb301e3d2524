/*
 * Robolectric tests of login with phone and password, with signed-in social accounts, and of the
 * login screen's failure and back paths, all against the backend started before each test. The
 * login helper types the credentials, clicks and returns the toast shown. The social test signs
 * accounts in through Frontia and then collects, adds to the cart, adds an address and orders as
 * that user, using helpers from other test classes. It resets the static state this leaves behind
 * in a finally block.
 */
package com.renrorio.travel.activity;

import static com.renrorio.travel.activity.BuyGoodsActivityTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import com.baidu.frontia.Frontia;
import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.beans.LoginInfo;
import com.renrorio.travel.constant.Constant;
import com.renrorio.travel.utils.SharePerfenceUtil;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Login with a phone, with a social account, and the login screen's branches.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		Host.backend();
	}

	/** Types the phone and password and taps login; the toast it ends with. */
	static String login(LoginActivity login, String tel, String pwd) {
		((EditText) login.findViewById(R.id.user_name_edit)).setText(tel);
		((EditText) login.findViewById(R.id.user_pass_edit)).setText(pwd);
		// Cleared first so the wait below sees only the toast from this click; returns null if
		// none appears within 10 s.
		ShadowToast.reset();
		login.findViewById(R.id.login_button_id).performClick();
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aRegisteredPhoneLogsInSavesTheUserAndCloses() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// This phone and password are the ones the backend accepts, and they belong to user "1".
		assertEquals(Host.app().getString(R.string.login_succeed), login(login, "13800000000", "123456"));
		LoginInfo user = SharePerfenceUtil.getUserInfo(Host.app());
		assertEquals("1", user.getId());
		assertEquals("游客小王", user.getName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aSignedInSocialAccountIsSavedAsTheUserAndNoneSavesNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.sina_login_user).performClick();
		login.findViewById(R.id.qq_login_user).performClick();
		// With no social account signed in, both buttons save nothing and the screen stays open.
		assertNull(SharePerfenceUtil.getUserInfo(Host.app()).getId());
		assertFalse(login.isFinishing());
		try {
			// Once an account is signed in, the button saves its name, id and image as the user
			// and closes the screen.
			Frontia.signIn("SINAWEIBO", "微博用户", "s42", "http://127.0.0.1:8089/img/goods1.png");
			login.findViewById(R.id.sina_login_user).performClick();
			LoginInfo user = SharePerfenceUtil.getUserInfo(Host.app());
			assertEquals("微博用户 s42 http://127.0.0.1:8089/img/goods1.png", user.getName() + " " + user.getId() + " " + user.getImg());
			assertTrue(login.isFinishing());
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			Frontia.signIn("QZONE", "QQ用户", "q7", "http://127.0.0.1:8089/img/goods2.png");
			login.findViewById(R.id.qq_login_user).performClick();
			assertEquals("q7", SharePerfenceUtil.getUserInfo(Host.app()).getId());
			assertTrue(login.isFinishing());
			// The server keeps what the social user does under the account's id.
			GoodsInfoActivity goods = GoodsInfoActivityTest.open("1");
			goods.findViewById(R.id.search_img_id).performClick();
			toasted("收藏成功");
			goods.findViewById(R.id.add_shopcar).performClick();
			toasted(Host.app().getString(R.string.add_shopcar_successd));
			MyAddressActivityTest.add(Robolectric.buildActivity(MyAddressActivity.class).setup().get(), "张三", "13900000001",
					"贵阳", "一路");
			SubmitOrderActivity so = SubmitOrderActivityTest.order();
			assertTrue(Host.idleUntil(() -> Host.texts(so).contains("张三   13900000001   贵阳   一路"), 10000));
			((EditText) so.findViewById(R.id.tel)).setText("13812345678");
			so.findViewById(R.id.pay).performClick();
			assertTrue(Host.idleUntil(() -> ShadowToast.showedToast(Host.app().getString(R.string.do_succeed)), 10000));
		} finally {
			// Runs even if an assertion fails: it empties the static order list and clears
			// Frontia's private ACCOUNTS map by reflection, so later tests see no signed-in
			// account.
			Constant.cacheOrderlist = new ArrayList<>();
			java.lang.reflect.Field accounts = Frontia.class.getDeclaredField("ACCOUNTS");
			accounts.setAccessible(true);
			((Map<?, ?>) accounts.get(null)).clear();
		}
	}

	@Test
	public void aWrongPasswordOrEmptyPhoneOrNoNetworkFailsWithItsToast() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(Host.app().getString(R.string.login_fial), login(login, "13800000000", "wrong"));
		assertEquals(Host.app().getString(R.string.username_not_null), login(login, "", "123456"));
		Host.offline();
		assertEquals(Host.app().getString(R.string.net_work_not_use), login(login, "13800000000", "123456"));
		// None of the failures saved a user; the stored info has a null id.
		assertNull(SharePerfenceUtil.getUserInfo(Host.app()).getId());
		assertFalse(login.isFinishing());
	}

	@Test
	public void backReturnsResult101() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Calls onKeyDown directly; the screen finishes with result code 101.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(101, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}
}
