/*
 * Holds contract details of an order as six String fields behind plain getters and setters. Dates
 * and amounts stay as text, so any parsing or arithmetic falls to the caller.
 */
package com.renvovik.oppein.entity;

public class OrderOverbookPactInfo {

	/**
	 * 合同上约定的安装时间
	 */
	private String installDate;
	
	/**
	 * 客户经理名称
	 */
	private String name;
	
	/**
	 * 促销名称
	 */
	private String promName;
	
	/**
	 * 合同上总价格
	 */
	private String totalAmount;
	
	/**
	 * 合同金额
	 */
	private String contAmount;
	
	/**
	 * 价格描述
	 */
	private String priceDesc;

	public String getInstallDate() {
		return installDate;
	}

	public void setInstallDate(String installDate) {
		this.installDate = installDate;

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPromName() {
		return promName;
	}

	public void setPromName(String promName) {
		this.promName = promName;
	}

	/**
	 * Nothing relates totalAmount to contAmount. Each is stored exactly as set.
	 */
	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;

	}

	public String getContAmount() {
		return contAmount;
	}

	public void setContAmount(String contAmount) {
		this.contAmount = contAmount;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public void setPriceDesc(String priceDesc) {
		this.priceDesc = priceDesc;
	}

}
