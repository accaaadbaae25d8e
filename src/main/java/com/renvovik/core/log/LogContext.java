/*
 * Tagged logger whose writes are all gated by the global Utils.LOG switch; the private constructor
 * leaves ROOT as the only instance.
 */
package com.renvovik.core.log;

import android.util.Log;

import com.renvovik.core.utils.Utils;

/**
 * Logger of the framework; ROOT writes under the tag "oppein" while Utils.LOG is on.
 */
public class LogContext {

	public static final LogContext ROOT = new LogContext("oppein");

	private final String tag;

	private LogContext(String tag) {
		this.tag = tag;
	}

	public void e(String msg) {
		if (Utils.LOG) {
			Log.e(tag, msg);
		}
	}
}
