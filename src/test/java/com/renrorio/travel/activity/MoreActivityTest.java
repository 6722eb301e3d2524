/*
 * Walks the more tab as a fresh user. The user row starts MyActivity and the feedback row starts
 * LeaveMessageActivity. Sending feedback posts it to the backend, toasts commit_success and closes
 * the screen. Host.backend and Host.newUser run before MainActivity is built, so the tab sees a
 * logged-in user.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The more tab: the user's page and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Test
	public void theRowsOpenMyPageAndFeedbackWhichPostsAndCloses() {
		Host.backend();
		Host.newUser();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab index 4 is the more tab, returned as its MoreActivity.
		MoreActivity more = Host.tab(main, 4);
		more.findViewById(R.id.layout_more_user).performClick();
		assertEquals(MyActivity.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
		more.findViewById(R.id.layout_more_feedback).performClick();
		// The feedback screen is built from the intent the row started, so it receives exactly the
		// extras the app sent.
		Intent open = Host.nextStarted(5000);
		assertEquals(LeaveMessageActivity.class.getName(), open.getComponent().getClassName());
		LeaveMessageActivity feedback = Robolectric.buildActivity(LeaveMessageActivity.class, open).setup().get();
		((EditText) feedback.findViewById(R.id.editText_write_comment)).setText("希望增加更多线路");
		feedback.findViewById(R.id.commit_message).performClick();
		// The wait's result is not asserted; if success never came, the next line fails and shows
		// the toast that did appear.
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals(Host.app().getString(R.string.commit_success), ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}
}
