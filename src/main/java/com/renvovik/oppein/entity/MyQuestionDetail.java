/*
 * Holds the full record of one question, including the handling report.
 */
package com.renvovik.oppein.entity;

/**
 * 问题明细
 */
public class MyQuestionDetail {

	/**
	 * 处理状态(0 1 2)
	 */
	private String status;

	/**
	 * 紧急程度(1紧急)
	 */
	private String urgency;

	/**
	 * 处理汇报
	 */
	private String report;

	/**
	 * 客户姓名
	 */
	private String customerName;

	/**
	 * 客户电话
	 */
	private String customerPhone;

	/**
	 * 客户地址
	 */
	private String customerAddress;

	/**
	 * 问题描述
	 */
	private String describe;

	/**
	 * 上门时间
	 */
	private String visitDt;

	public String getStatus() {
		return status;
	}

	public String getUrgency() {
		return urgency;
	}

	public String getReport() {
		return report;
	}

	/**
	 * The detail record uses customerName, customerPhone and customerAddress, while the list item
	 * uses custName and phone. Mapping must follow each class's own field names.
	 */
	public String getCustomerName() {
		return customerName;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public String getDescribe() {
		return describe;
	}

	public String getVisitDt() {
		return visitDt;
	}

}
