/*
 * Holds plain String fields for one branch record, each read and written through a matching getter
 * and setter with no checks. custNum starts as an empty string while every other field starts
 * null.
 */
package com.renvovik.oppein.entity;

/**
 *   分支机构
 */
public class BranchInfo {

	private String custNum = "";
	// CUST_NUM 客户编号
	 private String aType;
	// A_TYPE A类别，备用
	 private String cType;
	// C_TYPE C类别
	 private String gather;
	// GATHER 集客经理
	 private String refund;
	// REFUND 维权经理
	 private String zaType;
	// ZA_TYPE 综管类别，备用

	public String getZaType() {
		return zaType;
	}

	public void setZaType(String zaType) {
		this.zaType = zaType;
	}

	public String getaType() {
		return aType;
	}

	public void setaType(String aType) {
		this.aType = aType;
	}

	public String getcType() {
		return cType;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public String getGather() {
		return gather;
	}

	public void setGather(String gather) {
		this.gather = gather;
	}

	public String getRefund() {
		return refund;
	}

	public void setRefund(String refund) {
		this.refund = refund;
	}

	/**
	 * Returns an empty string, not null, until setCustNum is called. setCustNum(null) still stores
	 * null.
	 */
	public String getCustNum() {
		return custNum;
	}

	public void setCustNum(String custNum) {
		this.custNum = custNum;
	}

}
