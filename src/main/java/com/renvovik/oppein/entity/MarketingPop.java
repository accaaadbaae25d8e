/*
 * Groups six String fields of one marketing record for a customer, read and written only through
 * plain getters and setters. No value is parsed or checked, so chargeOff stays text and recorded
 * holds whatever string is set.
 */
package com.renvovik.oppein.entity;

/**
 * 营销Pop表
 * 
 */
public class MarketingPop {

	// ISRECORDED：是否已计量，S成功，F失败
	private String recorded;

	// CHARGE_OFF：报销费用
	private String chargeOff;

	// REPORT_A：上午定位
	private String reportA;

	// REPORT_C：下午定位
	private String reportC;

	// CUST_NUM：客户号
	private String custNum;
	
	// REPORT_ZA：综管定位
	private String reportZA;
	public String getChargeOff() {
		return chargeOff;
	}

	public void setChargeOff(String chargeOff) {
		this.chargeOff = chargeOff;
	}

	public String getCustNum() {
		return custNum;
	}

	public void setCustNum(String custNum) {
		this.custNum = custNum;
	}

	public String getRecorded() {
		return recorded;
	}

	public void setRecorded(String recorded) {
		this.recorded = recorded;
	}

	public String getReportA() {
		return reportA;
	}

	public void setReportA(String reportA) {
		this.reportA = reportA;
	}

	public String getReportC() {
		return reportC;
	}

	public void setReportC(String reportC) {
		this.reportC = reportC;
	}

	public String getReportZA() {
		return reportZA;
	}

	public void setReportZA(String reportZA) {
		this.reportZA = reportZA;
	}

}
