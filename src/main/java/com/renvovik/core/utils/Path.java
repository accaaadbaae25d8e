/*
 * Builds four folders (config, exlog, database, resource) once per root name and caches the
 * result. It also holds app-wide static values that are filled in during startup.
 */
package com.renvovik.core.utils;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * The folder tree of one root name, under the app's external files dir (its files dir when there
 * is no external storage). Every folder exists once getInstance returns.
 */
public class Path {

	public static PreferencesHelper ph;

	public static String APP_PACKAGE;

	public static String APP_VERSION;

	private static final HashMap<String, Path> paths = new HashMap<String, Path>();

	private final String configPath;

	private final String exlogPath;

	private final String databasePath;

	private final String resourcePath;

	private Path(Context c, String root) {
		// getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
		// to internal files.
		File base = c.getExternalFilesDir(null);
		if (base == null) {
			base = c.getFilesDir();
		}
		File rootDir = new File(base, root);
		configPath = folder(rootDir, "config");
		exlogPath = folder(rootDir, "exlog");
		databasePath = folder(rootDir, "database");
		resourcePath = folder(rootDir, "resource");
	}

	private static String folder(File root, String name) {
		File dir = new File(root, name);
		// mkdirs also creates missing parents, including the root folder, and leaves folders that
		// already exist alone.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Synchronized so two threads asking for one root name get the same instance; the Context is
	 * only used on the first call for each name.
	 */
	public static synchronized Path getInstance(Context c, String rootName) {
		Path path = paths.get(rootName);
		if (path == null) {
			path = new Path(c, rootName);
			paths.put(rootName, path);
		}
		return path;
	}

	public String getConfigPath() {
		return configPath;
	}

	public String getExlogPath() {
		return exlogPath;
	}

	public String getDatabasePath() {
		return databasePath;
	}

	public String getResourcePath() {
		return resourcePath;
	}
}
