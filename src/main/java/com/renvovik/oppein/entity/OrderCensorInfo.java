/*
 * Holds one review step on an order: who reviewed it, when, what kind of review, the remarks and
 * the outcome code.
 */
package com.renvovik.oppein.entity;

/**
 * 订单审核记录
 */
public class OrderCensorInfo {

	/**
	 * 审核人
	 */
	private String auditorName;

	/**
	 * 审核时间
	 */
	private String auditTime;

	/**
	 * 审核类型
	 */
	private String auditTypeName;

	/**
	 * 审核意见
	 */
	private String remarks;

	/**
	 * 审核结果(01通过 02驳回)
	 */
	private String resultType;

	public String getAuditorName() {
		return auditorName;
	}

	public String getAuditTime() {
		return auditTime;
	}

	public String getAuditTypeName() {
		return auditTypeName;
	}

	public String getRemarks() {
		return remarks;
	}

	/**
	 * The outcome is a two-character code string, so compare it with equals against "01" or "02".
	 */
	public String getResultType() {
		return resultType;
	}

}
