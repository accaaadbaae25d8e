/*
 * One audit step of an approval: when it happened, by whom, with what result and remark, each held
 * as an unparsed String with a getter.
 */
package com.renvovik.oppein.entity;

/**
 * 审批记录
 */
public class ApprovalRecord {

	/**
	 * 审批时间
	 */
	private String auditTime;

	/**
	 * 审批结果(01通过 02驳回)
	 */
	private String resultType;

	/**
	 * 审批人
	 */
	private String auditorName;

	/**
	 * 审批意见
	 */
	private String remarks;

	public String getAuditTime() {
		return auditTime;
	}

	public String getResultType() {
		return resultType;
	}

	public String getAuditorName() {
		return auditorName;
	}

	public String getRemarks() {
		return remarks;
	}

}
