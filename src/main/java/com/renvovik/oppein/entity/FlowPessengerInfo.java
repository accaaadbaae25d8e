/*
 * Serializable record of one customer-flow registration with customer, visit and staff fields, all
 * Strings with getters only.
 */
package com.renvovik.oppein.entity;

import java.io.Serializable;

/**
 * 客流登记
 */
public class FlowPessengerInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 登记时间
	 */
	private String createTime;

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
	 * 意向品类
	 */
	private String custIntentName;

	/**
	 * 时间段
	 */
	private String timeSoltName;

	/**
	 * 停留时长(分钟)
	 */
	private String times;

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 网点名称
	 */
	private String branchName;

	/**
	 * 接待人
	 */
	private String empName;

	/**
	 * 性别(1男 2女)
	 */
	private String sex;

	/**
	 * 客流ID
	 */
	private String id;

	public String getCreateTime() {
		return createTime;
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

	public String getCustIntentName() {
		return custIntentName;
	}

	public String getTimeSoltName() {
		return timeSoltName;
	}

	/**
	 * Returned as text; callers must parse it before doing any arithmetic.
	 */
	public String getTimes() {
		return times;
	}

	public String getRemark() {
		return remark;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getEmpName() {
		return empName;
	}

	/**
	 * Sex is a string code, "1" or "2", not a number or an enum.
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * The id is a String too, so compare it with equals, not ==.
	 */
	public String getId() {
		return id;
	}

}
