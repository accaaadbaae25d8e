/*
 * Loads a properties file named by the project name from the config directory that Path reports,
 * and copies its PRODUCTION, DEVELOP and TEST flags into static fields. The single instance is
 * built lazily through a holder class, so only the first getInstance call's context and name
 * decide what is loaded.
 */
package com.renvovik.core.base;

import android.content.Context;

import com.renvovik.core.utils.Path;
import com.renvovik.core.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.Properties;

public class Config implements Serializable {
	private static final long serialVersionUID = 332597970543215406L;

	private Properties properties;
	private Path path;

	public static boolean PRODUCTION;

	public static boolean DEVELOP;

	public static boolean TEST;

	private static Context context;

	private static String PRO_NAME;

	private Config(Context c, String pro_name) {
		this.path = Path.getInstance(c, Utils.ROOT_NAME);
		PRO_NAME = pro_name;
		Utils.PRO_NAME = pro_name;
		try {
			this.properties = Utils.loadConfig(path.getConfigPath() + File.separator + pro_name);

			// Boolean.parseBoolean gives true only for "true" in any case, so a missing key reads
			// as false.
			PRODUCTION = Boolean.parseBoolean(this.properties.getProperty("PRODUCTION"));
			DEVELOP = Boolean.parseBoolean(this.properties.getProperty("DEVELOP"));
			TEST = Boolean.parseBoolean(this.properties.getProperty("TEST"));
		} catch (Exception ex) {
			// On any load failure DEVELOP is forced true and the other flags keep their earlier
			// values.
			DEVELOP = true;
		}
	}

	public static Config getInstance(Context c, String pro_name) {
		// Both statics must be set before ConfigHolder is first touched, because its initializer
		// reads them.
		context = c;
		PRO_NAME = pro_name;
		return ConfigHolder.instance;
	}

	private static class ConfigHolder {
		public static final Config instance = new Config(context, PRO_NAME);

	}
}
