/*
 * Measures and empties folders recursively: getFolderSize adds file lengths down the tree,
 * getFormatSize turns the byte total into 1024-based text, and deleteContents removes children
 * depth first while keeping the top folder itself.
 */
package com.renvovik.oppein.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache folders.
 */
public class DataCleanManager {

	/** Size of the folder as text, e.g. "0.0B", "12.34KB", "1.50MB". */
	public static String getCacheSize(File dir) {
		return getFormatSize(getFolderSize(dir));
	}

	/** Empties the internal and external cache folders and the given folders ("" is skipped). */
	public static void cleanApplicationData(Context context, String... filePaths) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
		for (String path : filePaths) {
			if (!CheckUtils.isEmpty(path)) {
				deleteContents(new File(path));
			}
		}
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File f : dir.listFiles()) {
			// A folder is emptied before its own delete call, since only an empty folder can be
			// deleted.
			deleteContents(f);
			f.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		for (File f : file.listFiles()) {
			size += getFolderSize(f);
		}
		return size;
	}

	private static String getFormatSize(double size) {
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size / 1024;
		// Below 1024 bytes the raw double is shown, so 500 gives 500.0B; 1536 gives 1.5 and then
		// 1.50KB; 5 × 1024 × 1024 gives 5120, then 5.00MB.
		if (value < 1) {
			return size + "B";
		}
		int i = 0;
		// i stops at TB, so larger totals show as TB values of 1024 or more.
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[i];
	}
}
