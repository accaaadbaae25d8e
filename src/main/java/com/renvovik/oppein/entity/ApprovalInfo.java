/*
 * Read-only list row for one approval: an order id, its type code and summary customer and order
 * fields, all Strings with getters only.
 */
package com.renvovik.oppein.entity;

/**
 * 审批列表项
 */
public class ApprovalInfo {

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 审批类型(10折扣 11工期)
	 */
	private String status;

	/**
	 * 客户姓名
	 */
	private String custName;

	/**
	 * 客户电话
	 */
	private String phone;

	/**
	 * 下单时间
	 */
	private String orderTime;

	/**
	 * 客户地址
	 */
	private String address;

	/**
	 * 设计师
	 */
	private String designerName;

	/**
	 * 网点名称
	 */
	private String branchName;

	/**
	 * 特价折扣
	 */
	private String salesApproveDiscount;

	/**
	 * 特批工期
	 */
	private String deadlineApproveTime;

	public String getOrderId() {
		return orderId;
	}

	/**
	 * Returns the type code as text, so callers compare it with "10" or "11" as strings, not
	 * numbers.
	 */
	public String getStatus() {
		return status;
	}

	public String getCustName() {
		return custName;
	}

	public String getPhone() {
		return phone;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getAddress() {
		return address;
	}

	public String getDesignerName() {
		return designerName;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getSalesApproveDiscount() {
		return salesApproveDiscount;
	}

	public String getDeadlineApproveTime() {
		return deadlineApproveTime;
	}

}
