/*
 * Parses and formats match start times, which arrive as a wall-clock time; for getGMTTime a GMT
 * offset follows it.
 */
package com.dorvovio.wisefans.sfv.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Match times: startTime is the venue's wall-clock time in START_TIME_FORMAT, GMT its offset in hours. */
public class DateUtils {
	private static final String START_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** "startTime GMT+n" (or GMT-n) as milliseconds since the epoch; 0 when unreadable. */
	public static long getGMTTime(String time) {
		// For "2014-06-15 20:00:00 GMT+2", i points at the space before GMT. The zone becomes
		// "GMT+2" and the parsed part is "2014-06-15 20:00:00", which gives 18:00 UTC.
		int i = time.lastIndexOf(" GMT");
		SimpleDateFormat f = new SimpleDateFormat(START_TIME_FORMAT, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone(time.substring(i + 1)));
		try {
			return f.parse(time.substring(0, i)).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The venue's time for display, e.g. "Jun 15, 2014 8:00 PM"; unreadable text is returned as it is. */
	public static String getLocalTimeString(String startTime) {
		SimpleDateFormat f = new SimpleDateFormat(START_TIME_FORMAT, Locale.US);
		try {
			// Parsing and formatting both use the device zone, so the clock digits stay the
			// venue's; only the layout follows the locale.
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(f.parse(startTime));
		} catch (ParseException e) {
			return startTime;
		}
	}
}
