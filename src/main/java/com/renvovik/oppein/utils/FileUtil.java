/*
 * Resolves the app's download folder: the external app folder under DIRECTORY_DOWNLOADS when
 * external storage is there, otherwise a download folder in internal files, created if it is
 * missing.
 */
package com.renvovik.oppein.utils;

import android.content.Context;
import android.os.Environment;

import com.renvovik.core.base.Controller;

import java.io.File;

/**
 * Folders of downloaded files.
 */
public class FileUtil {

	/** Download folder of the app (created when missing). */
	public static String getdownloadPath() {
		Context context = Controller.getInstance();
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		// mkdirs returns false when the folder already exists; the result is ignored either way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
