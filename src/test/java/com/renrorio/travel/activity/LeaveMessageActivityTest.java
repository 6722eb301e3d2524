/*
 * Robolectric tests of the feedback screen: the 80-character counter and its colour as text is
 * set, and sending empty, blank and offline text. The send paths use both the button and an Enter
 * key-up in the field, and the outcome is read from the latest toast.
 */
package com.renrorio.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.travel.Host;
import com.renrorio.travel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The feedback screen's counter and its send paths.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveMessageActivityTest {

	/**
	 * A new char array holds n NUL characters, and each is replaced by the same character; for
	 * example n = 3 gives three characters.
	 */
	private static String repeat(int n) {
		return new String(new char[n]).replace('\0', '好');
	}

	@Test
	public void theCounterShowsTheLengthOf80AndTurnsRedFrom80() {
		LeaveMessageActivity feedback = Robolectric.buildActivity(LeaveMessageActivity.class).setup().get();
		EditText edit = (EditText) feedback.findViewById(R.id.editText_write_comment);
		TextView count = (TextView) feedback.findViewById(R.id.tv_et_count_id);
		edit.setText(repeat(79));
		assertEquals("79/80", count.getText().toString());
		// Below the limit the counter is grey.
		assertEquals(Color.parseColor("#999999"), count.getCurrentTextColor());
		edit.setText(repeat(80));
		assertEquals("80/80 " + Color.RED, count.getText() + " " + count.getCurrentTextColor());
		edit.setText(repeat(95));
		// Setting 95 characters still shows 80/80, so the field keeps at most 80.
		assertEquals("80/80 " + Color.RED, count.getText() + " " + count.getCurrentTextColor());
	}

	@Test
	public void emptyTextIsRefusedBlankTextFailsOnTheServerAndOfflineSendsNothing() {
		Host.backend();
		LeaveMessageActivity feedback = Robolectric.buildActivity(LeaveMessageActivity.class).setup().get();
		EditText edit = (EditText) feedback.findViewById(R.id.editText_write_comment);
		// Empty text is refused at once with a toast, before any request.
		feedback.findViewById(R.id.commit_message).performClick();
		assertEquals(Host.app().getString(R.string.leave_msg_first), ShadowToast.getTextOfLatestToast());
		edit.setText("   ");
		// Whitespace-only text gets past the empty check, is sent with Enter and fails on the
		// server; the field is cleared afterwards.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(Host.idleUntil(() -> Host.app().getString(R.string.commit_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("", edit.getText().toString());
		Host.offline();
		edit.setText("x");
		feedback.findViewById(R.id.commit_message).performClick();
		assertEquals(Host.app().getString(R.string.net_work_not_use), ShadowToast.getTextOfLatestToast());
		// Offline, the screen shows the no-network toast and stays open.
		assertFalse(feedback.isFinishing());
	}
}
