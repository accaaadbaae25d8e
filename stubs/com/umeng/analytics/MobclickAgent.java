// Stand-in for the Umeng analytics SDK: keeps what it is told in these static fields and does
// nothing else.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static String pageStarted;
	public static String pageEnded;
	public static boolean resumed;

	public static void onPageStart(String page) {
		pageStarted = page;
	}

	public static void onPageEnd(String page) {
		pageEnded = page;
	}

	/**
	 * The context is ignored; Umeng's SDK uses it to start session tracking.
	 */
	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}
}
