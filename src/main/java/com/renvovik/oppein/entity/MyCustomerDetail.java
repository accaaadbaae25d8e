/*
 * Holds one customer's full record for the detail screen. All fields are read-only except the
 * follow flag.
 */
package com.renvovik.oppein.entity;

/**
 * 客户明细
 */
public class MyCustomerDetail {

	/**
	 * 是否关注(0未关注 1已关注)
	 */
	private String attention;

	/**
	 * 客户姓名
	 */
	private String custName;

	/**
	 * 电话
	 */
	private String phone;

	/**
	 * 电话2
	 */
	private String phone2;

	/**
	 * 地址
	 */
	private String address;

	/**
	 * 客户等级
	 */
	private String levelName;

	/**
	 * 所属网点
	 */
	private String origBranchName;

	/**
	 * 客户来源
	 */
	private String sourceName;

	/**
	 * 备注
	 */
	private String remark;

	public String getAttention() {
		return attention;
	}

	/**
	 * This is the only setter in the class, so attention is the one field code can change after
	 * the object is filled. Pass "0" or "1" to keep the string codes this field uses.
	 */
	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getCustName() {
		return custName;
	}

	/**
	 * Read phone2 separately; it may be null or empty when the customer has a single number.
	 */
	public String getPhone() {
		return phone;
	}

	public String getPhone2() {
		return phone2;
	}

	public String getAddress() {
		return address;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getOrigBranchName() {
		return origBranchName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getRemark() {
		return remark;
	}

}
