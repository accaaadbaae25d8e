/*
 * Holds one notice in the list: id, title, urgency, time, text and read state, all as strings.
 */
package com.renvovik.oppein.entity;

/**
 * 通知列表项
 */
public class MyNotificationInfo {

	/**
	 * 通知ID
	 */
	private String noticeId;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 紧急(1紧急)
	 */
	private String urgency;

	/**
	 * 发送时间
	 */
	private String creatTime;

	/**
	 * 内容
	 */
	private String context;

	/**
	 * 状态(1已读)
	 */
	private String state;

	public String getNoticeId() {
		return noticeId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrgency() {
		return urgency;
	}

	/**
	 * Spelled creatTime, unlike createTime in MyNotificationDetail. Name-based mapping depends on
	 * this exact spelling.
	 */
	public String getCreatTime() {
		return creatTime;
	}

	public String getContext() {
		return context;
	}

	public String getState() {
		return state;
	}

}
