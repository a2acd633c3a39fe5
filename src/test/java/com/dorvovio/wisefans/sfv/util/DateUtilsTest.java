/*
 * Checks that DateUtils turns venue times written with a GMT offset into epoch millis, formats
 * times in the device zone, and falls back on unreadable text.
 */
package com.dorvovio.wisefans.sfv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
	@Test
	public void gmtTimeAppliesTheVenueOffset() {
		// 20:00 at +2 and 15:00 at -3 are both 18:00 UTC, so both give the same millis; UtilsTest
		// reads the same instant from an 18:00 UTC vote time.
		assertEquals(1402855200000L, DateUtils.getGMTTime("2014-06-15 20:00:00 GMT+2"));
		assertEquals(1402855200000L, DateUtils.getGMTTime("2014-06-15 15:00:00 GMT-3"));
		// Text without a readable time gives 0.
		assertEquals(0L, DateUtils.getGMTTime("tbd GMT+2"));
	}

	@Test
	public void localTimeStringKeepsTheVenueTime() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		String s = DateUtils.getLocalTimeString("2014-06-15 20:00:00");
		// The default zone is restored before any assert, so a failing check can't leave other
		// tests in the Tokyo zone.
		TimeZone.setDefault(zone);
		// Accepts a 24-hour or a 12-hour clock, but the hour must still be the venue's 20:00, not
		// a time shifted to Tokyo.
		assertTrue(s, s.matches(".*2014.*\\b(20|8):00.*"));
		assertEquals("tbd", DateUtils.getLocalTimeString("tbd"));
	}
}
