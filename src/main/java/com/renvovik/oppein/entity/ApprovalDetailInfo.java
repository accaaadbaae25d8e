/*
 * Read-only holder of one order's approval detail, from customer and order data through pricing to
 * special price and deadline approvals. Every field is a String with a getter and no setter.
 */
package com.renvovik.oppein.entity;

/**
 * 审批明细
 */
public class ApprovalDetailInfo {

	/**
	 * 客户姓名
	 */
	private String custName;

	/**
	 * 客户电话
	 */
	private String phone;

	/**
	 * 客户地址
	 */
	private String address;

	/**
	 * 客户来源
	 */
	private String sourceName;

	/**
	 * 设计师
	 */
	private String designerName;

	/**
	 * 下单时间
	 */
	private String createTime;

	/**
	 * 订单编号
	 */
	private String orderCode;

	/**
	 * 产品类别
	 */
	private String productType;

	/**
	 * 安装日期
	 */
	private String installDate;

	/**
	 * 单价
	 */
	private String price;

	/**
	 * 促销活动
	 */
	private String promotionName;

	/**
	 * 原价总额(空串或数字)
	 */
	private String totalAmount = "";

	/**
	 * 合同金额(空串或数字)
	 */
	private String contAmount = "";

	/**
	 * 价格说明
	 */
	private String priceDesc;

	/**
	 * 特价
	 */
	private String salesApprovePrice;

	/**
	 * 特价说明
	 */
	private String salesApproveRemark;

	/**
	 * 特批工期
	 */
	private String deadlineApproveTime;

	/**
	 * 特批工期说明
	 */
	private String deadlineApproveRemark;

	/**
	 * 客户等级
	 */
	private String levelName;

	/**
	 * 特价折扣
	 */
	private String salesApproveDiscount;

	/**
	 * 网点名称
	 */
	private String branchName;

	public String getCustName() {
		return custName;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getDesignerName() {
		return designerName;
	}

	/**
	 * Date text as stored; nothing here parses it.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getProductType() {
		return productType;
	}

	public String getInstallDate() {
		return installDate;
	}

	/**
	 * Kept as text: nothing in this class parses or formats prices, so callers convert before
	 * comparing amounts.
	 */
	public String getPrice() {
		return price;
	}

	public String getPromotionName() {
		return promotionName;
	}

	/**
	 * Returns "" rather than null when the field was never filled, because of its initializer;
	 * most other getters here return null in that case.
	 */
	public String getTotalAmount() {
		return totalAmount;
	}

	/**
	 * Like getTotalAmount, this yields "" when the field is unfilled.
	 */
	public String getContAmount() {
		return contAmount;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public String getSalesApprovePrice() {
		return salesApprovePrice;
	}

	public String getSalesApproveRemark() {
		return salesApproveRemark;
	}

	public String getDeadlineApproveTime() {
		return deadlineApproveTime;
	}

	public String getDeadlineApproveRemark() {
		return deadlineApproveRemark;
	}

	public String getLevelName() {
		return levelName;
	}

	/**
	 * The discount is raw text as received; this class applies no scale or range check.
	 */
	public String getSalesApproveDiscount() {
		return salesApproveDiscount;
	}

	public String getBranchName() {
		return branchName;
	}

}
