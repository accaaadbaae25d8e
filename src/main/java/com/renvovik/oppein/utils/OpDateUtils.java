/*
 * Turns server date texts into display strings and builds month labels for the attendance screens.
 * Each call creates its own SimpleDateFormat with Locale.CHINA, so no formatter is shared between
 * threads. parse is the single entry point for incoming text, and the public methods catch its
 * exception and fall back rather than throw.
 */
package com.renvovik.oppein.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for lists and the attendance months. The server sends date-times as
 * CheckUtils.format1; parse also takes the shorter shapes it may send.
 */
public class OpDateUtils {

	/**
	 * The time-only shapes give a Date on the epoch day, because SimpleDateFormat fills in missing
	 * date fields from its start.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"HH:mm:ss", "HH:mm" };

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** Parses a server date-time; the whole text must match one of PATTERNS. */
	static Date parse(String text) throws ParseException {
		if (text != null) {
			String value = text.trim();
			for (String pattern : PATTERNS) {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
				sdf.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date date = sdf.parse(value, pos);
				// Non-lenient parsing rejects out-of-range fields, and the index check rejects
				// trailing text: a date followed by extra text parses with yyyy-MM-dd up to index
				// 10 but is refused because the text is longer.
				if (date != null && pos.getIndex() == value.length()) {
					return date;
				}
			}
		}
		// Null text also ends here, so callers only have to handle ParseException.
		throw new ParseException("not a date: " + text, 0);
	}

	static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Server date-time (or epoch millis) as yyyy-MM-dd HH:mm; any other text is returned as it is. */
	public static String getDatetampString(String time) {
		return reformat(time, "yyyy-MM-dd HH:mm");
	}

	/** As getDatetampString, as yyyy-MM-dd. */
	public static String getDatetampString2(String time) {
		return reformat(time, "yyyy-MM-dd");
	}

	private static String reformat(String time, String pattern) {
		try {
			// Ten to thirteen digits are read as epoch milliseconds; any other digit string goes
			// to parse, matches no pattern and comes back unchanged.
			if (time != null && time.matches("\\d{10,13}")) {
				return format(new Date(Long.parseLong(time)), pattern);
			}
			return format(parse(time), pattern);
		} catch (ParseException e) {
			return time;
		}
	}

	private static Calendar month(int offset) {
		Calendar c = Calendar.getInstance();
		// Set to the first day before moving, so the result depends only on year and month; add
		// carries across years, e.g. offset -1 in January gives December of the year before.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, offset);
		return c;
	}

	/** Label of the current month moved by offset, e.g. "2015年03月". */
	public static String getMonth(int offset) {
		return format(month(offset).getTime(), "yyyy年MM月");
	}

	/** beginTime request value of that month, "yyyy-MM". */
	public static String getMonth2(int offset) {
		return format(month(offset).getTime(), "yyyy-MM");
	}

	/** Weekday name of a server date, "" when it is not a date. */
	public static String getWeek(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(parse(date));
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives the index into WEEK,
			// whose first entry is the Sunday name.
			return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		}
	}
}
