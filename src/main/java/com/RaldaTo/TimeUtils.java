/*
 * Date helpers that work in the device's default time zone and locale.
 */
package com.RaldaTo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	/**
	 * The local date of ms as YYYYMMDD, e.g. 20240131.
	 */
	public static int toDateNum(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		// Calendar.MONTH starts at 0 for January, hence the +1: for 31 January 2024 this gives
		// 20240000 + 100 + 31.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	public static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
