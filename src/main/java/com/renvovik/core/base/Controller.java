/*
 * Application subclass that publishes itself as a static singleton on creation. Through prepare,
 * it fills the shared names in Utils and Path and opens the preferences, then builds the folder
 * tree, the config and the crash handler, in that order.
 */
package com.renvovik.core.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.renvovik.core.exception.EmergencyHandler;
import com.renvovik.core.utils.Path;
import com.renvovik.core.utils.PreferencesHelper;
import com.renvovik.core.utils.Utils;

/**
 * Base Application of the framework. prepare does the one-time setup: names, folders, preferences,
 * config and the crash log.
 */
public class Controller extends Application {

	private static Controller instance;

	public static Controller getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		// Path.ph exists before the first activity; its calls wait until prepare has opened the
		// preferences file, since prepare may run on another thread.
		Path.ph = new PreferencesHelper(this);
	}

	/**
	 * names = {PRE_NAME, ROOT_NAME, PRO_NAME}: preferences file, folder root, properties file.
	 */
	public void prepare(Context context, String[] names) {
		Utils.PRE_NAME = names[0];
		Utils.ROOT_NAME = names[1];
		// This must come after PRE_NAME is set on the line above, and opening releases any Path.ph
		// calls that were blocked waiting.
		Path.ph.open(Utils.PRE_NAME);
		Path.APP_PACKAGE = context.getPackageName();
		try {
			// On NameNotFoundException, APP_VERSION is left unchanged and the rest of setup still
			// runs.
			Path.APP_VERSION = context.getPackageManager().getPackageInfo(Path.APP_PACKAGE, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Path.getInstance(context, Utils.ROOT_NAME);
		Config.getInstance(context, names[2]);
		EmergencyHandler.init(context);
	}
}
