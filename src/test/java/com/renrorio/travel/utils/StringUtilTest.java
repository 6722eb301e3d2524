/*
 * Checks StringUtil's date formatting: pareData reads trimmed seconds, pareHMSData reads
 * milliseconds, and other text or null passes through unchanged.
 */
package com.renrorio.travel.utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void serverSecondsBecomeADateListTimesMillisAndOtherTextStaysAsItIs() {
		assertEquals("1970-01-02", StringUtil.pareData(" 129600 "));
		// 129600000 ms is 36 hours after the epoch; only the hours and minutes vary with the time
		// zone, which is why they are matched loosely.
		assertTrue(StringUtil.pareHMSData(129600000L).matches("1970-01-02 \\d\\d:\\d\\d:00"));
		assertEquals("刚刚", StringUtil.pareData("刚刚"));
		assertNull(StringUtil.pareData(null));
	}
}
