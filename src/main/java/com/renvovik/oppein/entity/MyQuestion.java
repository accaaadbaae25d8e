/*
 * Holds one row of the question (service issue) list. MyQuestionDetail holds the fuller record
 * that is fetched by questionId.
 */
package com.renvovik.oppein.entity;

/**
 * 问题列表项
 */
public class MyQuestion {

	/**
	 * 问题ID
	 */
	private String questionId;

	/**
	 * 客户姓名
	 */
	private String custName;

	/**
	 * 客户电话
	 */
	private String phone;

	/**
	 * 处理状态
	 */
	private String status;

	/**
	 * 紧急程度(0普通)
	 */
	private String urgency;

	/**
	 * 问题描述
	 */
	private String describe;

	/**
	 * 上门时间
	 */
	private String visitDt;

	/**
	 * 客户地址
	 */
	private String address;

	public String getQuestionId() {
		return questionId;
	}

	public String getCustName() {
		return custName;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Status is a code string. The matching text label is worked out by whoever displays it.
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Compare the string to "0" for the normal case. Any other value means non-normal.
	 */
	public String getUrgency() {
		return urgency;
	}

	public String getDescribe() {
		return describe;
	}

	public String getVisitDt() {
		return visitDt;
	}

	public String getAddress() {
		return address;
	}

}
