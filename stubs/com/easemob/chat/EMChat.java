// Stand-in for the Easemob chat SDK's entry point: keeps the application context (used for the
// new-message broadcasts) and the flags it is given; everything else lives in memory in this process.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	Context appContext;
	EMNotifier notifier;
	private EMChatConfig.EMEnvMode env;
	private boolean debugMode;
	private boolean autoLogin = true;
	private boolean appInited;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
		notifier = new EMNotifier(appContext);
	}

	public void setEnv(EMChatConfig.EMEnvMode env) {
		this.env = env;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Only stored; the real SDK, with auto-login on, signs the last user back in at start.
	 */
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setAppInited() {
		appInited = true;
	}
}
