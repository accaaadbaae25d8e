/*
 * Holds one payment received on an order, with time, status code, type, amount, payment mode,
 * payee and review time.
 */
package com.renvovik.oppein.entity;

/**
 * 订单收款
 */
public class OrderChargeInfo {

	/**
	 * 收款时间
	 */
	private String createTime;

	/**
	 * 状态(00 01 02)
	 */
	private String status;

	/**
	 * 收款类型
	 */
	private String chargeType;

	/**
	 * 金额
	 */
	private String amount;

	/**
	 * 支付方式
	 */
	private String payMode;

	/**
	 * 收款人
	 */
	private String empName;

	/**
	 * 审核时间
	 */
	private String auditTime;

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * The status is a two-digit code string; "00" and "0" are different values.
	 */
	public String getStatus() {
		return status;
	}

	public String getChargeType() {
		return chargeType;
	}

	/**
	 * The amount is text. Parse it before summing; an empty value or null fails to parse.
	 */
	public String getAmount() {
		return amount;
	}

	public String getPayMode() {
		return payMode;
	}

	public String getEmpName() {
		return empName;
	}

	public String getAuditTime() {
		return auditTime;
	}

}
