/*
 * Two static checks for push tags: a whitelist of characters for a tag or alias, and whether the
 * active network is connected.
 */
package com.renvovik.oppein.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * Helpers for the push tags: tag check and network state.
 */
public class ExampleUtil {

	/** Letters, digits, '_', '-' and Chinese characters. */
	private static final Pattern TAG = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]*$");

	public static boolean isValidTagAndAlias(String s) {
		// The range covers common Chinese characters, and '-' at the end of the class is literal;
		// a space or a dot makes the check fail.
		return TAG.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// isConnected asks for a working connection, not just an available one as in CommonUtils.
		return info != null && info.isConnected();
	}
}
