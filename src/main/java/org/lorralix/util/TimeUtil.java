/*
 * Formats and parses dates for display with a new SimpleDateFormat per call, in the default time
 * zone and locale. It also gives zodiac signs, the day of the month and relative feed times.
 */
package org.lorralix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeUtil {
	/**
	 * Indexed by month (0 is January): the first day of the next sign. ZODIAC[m] is the sign that
	 * runs into month m.
	 */
	private static final int[] ZODIAC_START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final String[] ZODIAC = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };

	private TimeUtil() {
	}

	public static String toStrDateFromUtilDateByFormat(Date date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Zodiac sign of a date given in pattern (unpadded fields accepted); "" if unparsable. */
	public static String getXingzuo(String date, String pattern) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat(pattern).parse(date));
		} catch (ParseException e) {
			return "";
		}
		int month = c.get(Calendar.MONTH);
		// Month index 0 with day 10 is below 20, which gives ZODIAC[0], while day 25 gives
		// ZODIAC[1]. December (11) from day 22 gives 12, and % 12 wraps that to ZODIAC[0].
		int i = c.get(Calendar.DAY_OF_MONTH) < ZODIAC_START_DAY[month] ? month : month + 1;
		return ZODIAC[i % 12];
	}

	/** Day of the month. */
	public static int getDayOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/** Time since epoch millis, relative: minutes, hours or days ago; the date after 30 days. */
	public static String formatFeedTime(long time) {
		// Integer division truncates, so 90 minutes gives 90 / 60 = 1 hour. A time in the future
		// gives a negative count and lands in the first branch.
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		} else if (minutes < 60 * 24 * 30) {
			return minutes / (60 * 24) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
