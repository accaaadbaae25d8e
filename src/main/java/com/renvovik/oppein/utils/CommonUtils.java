/*
 * Static helpers: a connectivity check, chat message text for notifications, and a family of
 * getfromatDate methods that each parse a server time with OpDateUtils.parse and reformat it with
 * OpDateUtils.format into one pattern. money() backs the two amount formats: it divides by a unit
 * with BigDecimal and formats the result with DecimalFormat.
 */
package com.renvovik.oppein.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Network state, chat message digests, date texts and money texts. The getfromatDate methods
 * take a server date-time (see OpDateUtils.parse) and throw when it is not one; their callers then
 * show the raw text.
 */
public class CommonUtils {

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/** Notification text of a chat message: the text of a text message, "" otherwise. */
	public static String getMessageDigest(EMMessage message, Context context) {
		// Only TXT messages are cast to TextMessageBody; every other type gives the empty text.
		if (message.getType() == EMMessage.Type.TXT) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "";
	}

	/** The given time as yyyy-MM-dd HH:mm. */
	public static String getfromatDate(long millis) {
		// Takes epoch milliseconds rather than server text, so unlike the others it cannot throw
		// ParseException.
		return OpDateUtils.format(new Date(millis), "yyyy-MM-dd HH:mm");
	}

	/** Date part: yyyy-MM-dd. */
	public static String getfromatDate3(String time) throws ParseException {
		return OpDateUtils.format(OpDateUtils.parse(time), "yyyy-MM-dd");
	}

	/** yyyy-MM-dd HH:mm. */
	public static String getfromatDate5(String time) throws ParseException {
		return OpDateUtils.format(OpDateUtils.parse(time), "yyyy-MM-dd HH:mm");
	}

	/** Digits only, yyyyMMddHHmmss: read as a number for sorting. */
	public static String getfromatDate6(String time) throws ParseException {
		// Fixed-width digits sort in time order both as numbers and as text.
		return OpDateUtils.format(OpDateUtils.parse(time), "yyyyMMddHHmmss");
	}

	/** yyyy年MM月dd日 HH:mm. */
	public static String getfromatDate7(String time) throws ParseException {
		return OpDateUtils.format(OpDateUtils.parse(time), "yyyy年MM月dd日 HH:mm");
	}

	/** Leave start/end: MM-dd HH:mm. */
	public static String getfromatDate8(String time) throws ParseException {
		return OpDateUtils.format(OpDateUtils.parse(time), "MM-dd HH:mm");
	}

	/** yyyy年MM月dd日. */
	public static String getfromatDate9(String time) throws ParseException {
		return OpDateUtils.format(OpDateUtils.parse(time), "yyyy年MM月dd日");
	}

	/** Training time: MM月dd日 HH:mm. */
	public static String getfromatDate10(String time) throws ParseException {
		return OpDateUtils.format(OpDateUtils.parse(time), "MM月dd日 HH:mm");
	}

	/** Clock time HH:mm (compared as a number once the ':' is removed). */
	public static String getfromatDate11(String time) throws ParseException {
		// The date is dropped, so times on different days compare by the clock alone.
		return OpDateUtils.format(OpDateUtils.parse(time), "HH:mm");
	}

	/** Clock time HH:mm:ss, the shape of the sign times the server sends as MVALUE. */
	public static String getfromatDate12(String time) throws ParseException {
		return OpDateUtils.format(OpDateUtils.parse(time), "HH:mm:ss");
	}

	/** Amount as "#,##0.00"; empty gives "暂无", text that is not a number is returned as it is. */
	public static String bigDecimalFormat(String amount) {
		return money(amount, 1, "#,##0.00");
	}

	/** Amount in units of ten thousand, e.g. "12.35万". */
	public static String bigDecimalFormat2(String amount) {
		return money(amount, 10000, "#,##0.00万");
	}

	/**
	 * unit 1 keeps the value; unit 10000 turns 123456 into 12.3456, which the pattern shows as
	 * 12.35万.
	 */
	private static String money(String amount, int unit, String pattern) {
		if (CheckUtils.isEmpty(amount)) {
			return "暂无";
		}
		try {
			// Dividing by 1 or 10000 always gives a finite decimal, so divide without a
			// MathContext does not throw; trim drops spaces around the number.
			BigDecimal value = new BigDecimal(amount.trim()).divide(new BigDecimal(unit));
			// #,##0.00 groups by thousands and keeps two decimals, so 1234567.8 gives
			// 1,234,567.80; in the second pattern 万 is only a suffix.
			return new DecimalFormat(pattern).format(value);
		} catch (NumberFormatException e) {
			// Only NumberFormatException is caught, so text such as abc comes back unchanged.
			return amount;
		}
	}
}
