/*
 * Each formatter builds a new SimpleDateFormat per call with the default locale and zone, so names
 * such as Monday follow the device language and no formatter is shared between threads.
 */
package com.zallevan.offcieautomation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats epoch milliseconds for display, in the device's time zone.
 */
public class TimeUtil {

	/**
	 * The default locale decides weekday words and digits; the same time can read differently on
	 * devices with different settings.
	 */
	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * The current time; lastLoginTime is stamped with it.
	 */
	public static long getToDay() {
		return System.currentTimeMillis();
	}

	/**
	 * 日期, e.g. 2024-05-06: the lists compare it with today's to tell "same day".
	 */
	public static String getDateStr(long time) {
		// The pattern matches getSimpleDateStr's, so both give equal text for the same time, and
		// comparing the text of two times tests whether they fall on the same local day.
		return format("yyyy-MM-dd", time);
	}

	public static String getDateStr(Calendar calendar) {
		return getDateStr(calendar.getTimeInMillis());
	}

	/**
	 * 2024-05-06: dates of a range and the day of a list section.
	 */
	public static String getSimpleDateStr(long time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 2024-05-06 10:30: when a comment or a progress note was written.
	 */
	public static String getSimpleFullDateStr(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/**
	 * 2024-05-06 Monday: the date part comes first and ends at the first space
	 * (FilterActivity splits it there).
	 */
	public static String getDateWeek(long time) {
		return format("yyyy-MM-dd EEEE", time);
	}

	/**
	 * 2024-05-06 Monday 10:30: start and end of a task.
	 */
	public static String getDateWeekTime(long time) {
		return format("yyyy-MM-dd EEEE HH:mm", time);
	}

	/**
	 * The header of one day's reports: 2024年05月06日 Monday.
	 */
	public static String getDateWithTime(long time) {
		// 年, 月 and 日 are literal characters in the pattern, and only the weekday follows the
		// locale.
		return format("yyyy年MM月dd日 EEEE", time);
	}

	/**
	 * 2024年05月06日.
	 */
	public static String getTimeZh(long time) {
		return format("yyyy年MM月dd日", time);
	}

	/**
	 * 05-06 10:30: when a report was written.
	 */
	public static String getTimeStrByLong(long time) {
		// The year is left out, so the same day in different years prints the same.
		return format("MM-dd HH:mm", time);
	}

	/**
	 * 05月06日: the day a report is for.
	 */
	public static String getMonthAndDay(long time) {
		return format("MM月dd日", time);
	}

	/**
	 * 00:00 of the first day of this month.
	 */
	public static long getMonthFirstDay() {
		// Fields are set in the default zone: called on the 17th at 15:20, this gives the 1st of
		// the month at 00:00:00.000 local time.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The picked time, boxed as the Long the date views keep in their tag. It keeps the time of
	 * day, as the untouched tags do, so start and end stay comparable.
	 */
	public static Long getDateLong(long time) {
		// Only boxing happens here; the value is neither truncated nor rounded.
		return Long.valueOf(time);
	}
}
