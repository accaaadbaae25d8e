/*
 * Wraps the EaseMob chat manager behind a lazily created singleton. setConfig copies the app's
 * message-sound setting into the chat options, Login and register pass credentials straight to the
 * SDK, and both logout methods hand off to OppeInApp. Login reports its outcome through the
 * callback, while register blocks and throws EaseMobException on failure.
 */
package com.renvovik.oppein.imchathx.cutils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.exceptions.EaseMobException;
import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.imchathx.HXSDKHelper;

public class HxModleInit {
	private static HxModleInit instance;

	private HxModleInit() {
	}

	public static HxModleInit getInstance() {
		if (instance == null) {
			instance = new HxModleInit();
		}
		return instance;
	}

	/**
	 * 设置hx config属性
	 */
	public void setConfig() {
		// The options are fetched from the manager, changed, then set back, so only the sound flag
		// is altered before they are reapplied.
		EMChatOptions chatOptions = EMChatManager.getInstance()
				.getChatOptions();
		// 设置是否需要消息提示音
		chatOptions.setNoticeBySound(HXSDKHelper.getInstance().getSettingMsgSound());
		EMChatManager.getInstance().setChatOptions(chatOptions);

	}

	/**
	 * 登陆hx
	 */
	public void Login(String hxId, String pwd, EMCallBack emcallback) {
		EMChatManager.getInstance().login(hxId, pwd, emcallback);
	}

	/**
	 * 注册hx
	 */
	public void register(String hxId, String pwd) throws EaseMobException {
		EMChatManager.getInstance().createAccountOnServer(hxId, pwd);
	}

	/**
	 * 退出hx
	 */
	public void logout(EMCallBack emcallback) {
		OppeInApp.logout(emcallback);
	}
	/**
	 * 退出hx
	 */
	public void logoutNoClear(EMCallBack emcallback) {
		OppeInApp.logoutNoClear(emcallback);
	}

}
