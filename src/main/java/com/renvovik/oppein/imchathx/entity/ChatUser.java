/*
 * Holds a local chat contact: the chat login name, a user number, a display nickname and a
 * one-letter header used to group contacts alphabetically.
 */
package com.renvovik.oppein.imchathx.entity;

/**
 * 本地聊天联系人
 */
public class ChatUser {

	/**
	 * 环信登录名
	 */
	private String userName;

	/**
	 * 用户号码
	 */
	private String userId;

	/**
	 * 昵称(备注名)
	 */
	private String nick;

	/**
	 * 排序用的首字母(非字母为#)
	 */
	private String header;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * 由用户名的首字母设置user的header, 用户名为空或不以字母开头时为"#"
	 */
	public void setUserHearder(String username, ChatUser user) {
		String header = "#";
		if (username != null && username.length() > 0) {
			// Only the first character counts, upper-cased first. So "zhang" gives "Z" and "Anna"
			// gives "A", while "3abc", an empty name and null all keep "#".
			char c = Character.toUpperCase(username.charAt(0));
			// Only ASCII A to Z qualify. Letters outside that range, such as 'é' which upper-cases
			// to 'É', and Chinese characters all fall to "#".
			if (c >= 'A' && c <= 'Z') {
				header = String.valueOf(c);
			}
		}
		user.header = header;
	}

}
