/*
 * Static helpers with no shared state: regex checks for e-mail and mobile numbers, MD5 hex, a
 * length test, and date text rewriting with SimpleDateFormat in Locale.CHINA. Each call builds its
 * own formatter, so no formatter is shared between threads.
 */
package com.renvovik.oppein.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input checks, MD5 and date text helpers.
 */
public class CheckUtils {

	/** Pattern of the server's date-times. */
	public static String format1 = "yyyy-MM-dd HH:mm:ss";

	/** Display pattern of a date-time. */
	public static String format7 = "yyyy年MM月dd日 HH:mm";

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * Eleven digits, a leading 1 and a second digit from 3 to 9: 13812345678 matches, 12812345678
	 * does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String md5(String str) {
		try {
			// UTF-8 and MD5 are both required on every Java platform, so the catch branches
			// rethrow unchecked instead of returning a value.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff with %02x gives two digits with no sign: byte -1 gives ff and byte 10
				// gives 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * Same check as checkMobile.
	 */
	public static boolean isMobilePhone(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	/** True when the text is longer than 8 characters (the caller then keeps the first 8). */
	public static boolean checkbyte(String str) {
		return str != null && str.length() > 8;
	}

	/** "begin 至 end", each as yyyy-MM-dd; a value that is not a date stays as it is. */
	public static String StringtoDate(String begin, String end) {
		return StringtoDateByFormat(begin, "yyyy-MM-dd", "yyyy-MM-dd") + " 至 "
				+ StringtoDateByFormat(end, "yyyy-MM-dd", "yyyy-MM-dd");
	}

	/** Rewrites value from one pattern to another; a value that does not parse is returned as it is. */
	public static String StringtoDateByFormat(String value, String fromPattern, String toPattern) {
		try {
			// parse stops once the pattern is used up, so a value with a time after the date still
			// parses with yyyy-MM-dd and the time is dropped.
			Date date = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(value);
			return new SimpleDateFormat(toPattern, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return value;
		}
	}

	/** The product-sync lastTime text, in format1. */
	public static String getStringByDate2(Date date) {
		return new SimpleDateFormat(format1, Locale.CHINA).format(date);
	}
}
