/*
 * Tests registering. Reached from the login screen's register link, a new phone registers, closes
 * the form and can then log in. A taken phone, an empty phone and no network each give their own
 * toast and keep the form open. register fills the form, clicks and returns whatever toast
 * appears.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;
import com.renrorio.travel.utils.SharePerfenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering from the login screen, and the register screen's failures.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() {
		Host.backend();
	}

	/**
	 * The password is always pw1. Toasts are cleared before the click, and the latest toast is
	 * returned after waiting up to ten seconds, or null if none came.
	 */
	private static String register(RegisterActivity register, String tel) {
		((EditText) register.findViewById(R.id.register_tel)).setText(tel);
		((EditText) register.findViewById(R.id.register_pwd)).setText("pw1");
		ShadowToast.reset();
		register.findViewById(R.id.register_button).performClick();
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aNewPhoneRegistersFromLoginAndThenLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_word).performClick();
		Intent open = Host.nextStarted(5000);
		assertEquals(RegisterActivity.class.getName(), open.getComponent().getClassName());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
		// 137 plus eight digits taken from the current time in microseconds modulo 10^8,
		// zero-padded, so each run tries a fresh 11-digit number; for example, 1234567890123 µs
		// gives 13767890123.
		String tel = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		assertEquals(Host.app().getString(R.string.register_succeed), register(register, tel));
		assertTrue(register.isFinishing());
		// The new phone logs in with the same password and becomes the stored user.
		assertEquals(Host.app().getString(R.string.login_succeed), LoginActivityTest.login(login, tel, "pw1"));
		assertEquals(tel, SharePerfenceUtil.getUserInfo(Host.app()).getTel());
	}

	@Test
	public void aTakenOrEmptyPhoneOrNoNetworkFailsWithItsToast() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The screen does not know why the server refused: the text says no cause.
		assertEquals("注册失败", register(register, "13800000000"));
		assertEquals(Host.app().getString(R.string.username_not_null), register(register, ""));
		Host.offline();
		assertEquals(Host.app().getString(R.string.net_work_not_use), register(register, "13611112222"));
		// None of the three failures closes the form.
		assertFalse(register.isFinishing());
	}
}
