/*
 * Holds the full content of one notice as shown on its detail screen.
 */
package com.renvovik.oppein.entity;

/**
 * 通知明细
 */
public class MyNotificationDetail {

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 发送人
	 */
	private String sender;

	/**
	 * 发送时间
	 */
	private String createTime;

	/**
	 * 正文
	 */
	private String context;

	/**
	 * 附件文件名
	 */
	private String attchment;

	public String getTitle() {
		return title;
	}

	public String getSender() {
		return sender;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContext() {
		return context;
	}

	/**
	 * The spelling of the getter follows the field, so any name-based mapping must use attchment
	 * exactly.
	 */
	public String getAttchment() {
		return attchment;
	}

}
