/*
 * Holds one row of the order list. It is Serializable so a whole row can be written with Java
 * serialization and read back later.
 */
package com.renvovik.oppein.entity;

import java.io.Serializable;

/**
 * 订单列表项
 */
public class OrderListInfo implements Serializable {

	/**
	 * The fixed id keeps serialized rows readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 订单状态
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
	private String createTime;

	/**
	 * 客户地址
	 */
	private String address = "";

	/**
	 * 网点名称
	 */
	private String branchName;

	/**
	 * 导购
	 */
	private String salesManName;

	/**
	 * 订单编号
	 */
	private String orderCode;

	/**
	 * orderId is the key for fetching the order's details. orderCode is the number shown to users,
	 * and the two are separate values.
	 */
	public String getOrderId() {
		return orderId;
	}

	public String getStatus() {
		return status;
	}

	public String getCustName() {
		return custName;
	}

	public String getPhone() {
		return phone;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Address starts as "" rather than null, so it can be shown or joined without a null check;
	 * other fields start as null.
	 */
	public String getAddress() {
		return address;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getSalesManName() {
		return salesManName;
	}

	public String getOrderCode() {
		return orderCode;
	}

}
