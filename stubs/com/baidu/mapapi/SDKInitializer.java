// Stand-in for the Baidu map SDK's initializer: keeps the context it is given; there is no key
// check and no network, so it never sends the "permission check error" or "network error" broadcasts.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext();
	}
}
