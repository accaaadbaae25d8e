/*
 * Wraps a SharedPreferences file that is chosen after construction. open installs it and wakes
 * waiting threads, and every getter and setter goes through prefs, which blocks until open has
 * run.
 */
package com.renvovik.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store behind Path.ph, kept in one SharedPreferences file. Absent keys read as null,
 * false or 0; every setter commits at once. Calls made before open wait for it.
 */
public class PreferencesHelper {

	private final Context context;

	private SharedPreferences sp;

	public PreferencesHelper(Context context) {
		this.context = context;
	}

	public synchronized void open(String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		notifyAll();
	}

	private synchronized SharedPreferences prefs() {
		// A loop rather than an if, since wait may return before open has set sp.
		while (sp == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt while waiting reaches the caller as an unchecked
				// IllegalStateException, not a null or default value.
				throw new IllegalStateException(e);
			}
		}
		return sp;
	}

	public String getString(String key) {
		return prefs().getString(key, null);
	}

	public boolean getBoolean(String key) {
		return prefs().getBoolean(key, false);
	}

	public int getInt(String key) {
		return prefs().getInt(key, 0);
	}

	public void setString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public void setBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public void setInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}
}
