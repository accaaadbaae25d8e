/*
 * Carries a login response: user identity, the server's version info and the login and permission
 * flags. getListSecuritys flattens a separate permission JSON object into "name#state" strings.
 */
package com.renvovik.oppein.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录返回信息(securityName是JSON对象,由getListSecuritys另行解析)
 */
public class LoginInfo {

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 登录名
	 */
	private String loginName;

	/**
	 * 用户姓名
	 */
	private String userName;

	/**
	 * 头像URL
	 */
	private String headUrl;

	/**
	 * 新版本下载地址
	 */
	private String versionUrl;

	/**
	 * 服务端版本号(如V1.2)
	 */
	private String versionNum;

	/**
	 * 用户编号
	 */
	private String userCode;

	/**
	 * 部门
	 */
	private String departMent;

	/**
	 * 电话
	 */
	private String phone;

	/**
	 * 版本更新说明
	 */
	private String msg;

	/**
	 * 是否登录成功
	 */
	private boolean isLogin;

	/**
	 * 账号是否启用(0或空为停用)
	 */
	private String isActive;

	/**
	 * 是否有登录权限
	 */
	private boolean isSecurity;

	/**
	 * 错误描述(若isLogin=false)
	 */
	private String error;

	public String getUserId() {
		return userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getUserName() {
		return userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public String getVersionNum() {
		return versionNum;
	}

	public String getUserCode() {
		return userCode;
	}

	public String getDepartMent() {
		return departMent;
	}

	public String getPhone() {
		return phone;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * The getter is named isLogin rather than getIsLogin, so bean-style tools see a property named
	 * login, not isLogin.
	 */
	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * Kept as a String rather than a boolean, so callers must test for both an empty value and
	 * null, as well as the code values.
	 */
	public String getIsActive() {
		return isActive;
	}

	public boolean isSecurity() {
		return isSecurity;
	}

	public String getError() {
		return error;
	}

	/**
	 * 把securityName对象(菜单名 → 状态)转为"菜单名#状态"列表; 没有该对象时返回null
	 */
	public List<String> getListSecuritys(JSONObject securityName) {
		// A null argument gives null, not an empty list, so callers must check for null. An object
		// with no keys gives an empty list.
		if (securityName == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		// The order of the resulting list follows the JSONObject's key iteration, which org.json
		// does not promise to match the order in the source text.
		Iterator<String> keys = securityName.keys();
		while (keys.hasNext()) {
			String name = keys.next();
			// Example: {"orders":"1","stock":"0"} gives the entries "orders#1" and "stock#0". A
			// reader splits each entry on '#' to get the name and the state back.
			list.add(name + "#" + securityName.optString(name));
		}
		return list;
	}

}
