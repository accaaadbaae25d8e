/*
 * Keeps one user's gesture pattern in a private preferences file under pattern_ plus the login
 * name. checkPattern encodes the drawn pattern the same way and compares the two strings, so the
 * order of the cells matters.
 */
package com.renvovik.oppein.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvovik.oppein.widget.LockPatternView;

import java.util.List;

/**
 * The gesture password of one login name, kept in SharedPreferences as the string of its cell
 * indexes (row * 3 + column, e.g. "0125").
 */
public class LockPatternUtils {

	private static final String PREFS = "lock_pattern";

	private final SharedPreferences sp;

	private final String key;

	public LockPatternUtils(Context context, String loginName) {
		this.sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		this.key = "pattern_" + loginName;
	}

	private static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// On the 3x3 grid each cell gives one digit from 0 to 8, so row 1 column 2 gives 5 and
			// the string has one digit per cell.
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// commit writes synchronously, so the pattern is stored before the call returns.
		sp.edit().putString(key, patternToString(pattern)).commit();
	}

	public boolean savedPatternExists() {
		return !CheckUtils.isEmpty(sp.getString(key, null));
	}

	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = sp.getString(key, null);
		// When nothing is saved, no pattern matches.
		return saved != null && saved.equals(patternToString(pattern));
	}

	public void clearLock() {
		sp.edit().remove(key).commit();
	}
}
