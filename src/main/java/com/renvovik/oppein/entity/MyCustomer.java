/*
 * Holds one row of the customer list, exposed through read-only getters.
 */
package com.renvovik.oppein.entity;

/**
 * 客户列表项
 */
public class MyCustomer {

	/**
	 * 客户ID
	 */
	private String custId;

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
	 * 客户等级
	 */
	private String levelName;

	/**
	 * The id used to request the full record that MyCustomerDetail holds.
	 */
	public String getCustId() {
		return custId;
	}

	public String getCustName() {
		return custName;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getLevelName() {
		return levelName;
	}

}
