/*
 * Holds one install record on an order: installers, date, content, status, reporter and report
 * time, and outcome.
 */
package com.renvovik.oppein.entity;

/**
 * 订单安装记录
 */
public class OrderInstallInfo {

	/**
	 * 安装人员
	 */
	private String installerNames = "";

	/**
	 * 安装日期
	 */
	private String installDate;

	/**
	 * 安装内容
	 */
	private String content;

	/**
	 * 状态
	 */
	private String statusName;

	/**
	 * 汇报人
	 */
	private String reporterName;

	/**
	 * 汇报时间
	 */
	private String reportTime;

	/**
	 * 安装情况
	 */
	private String installResult;

	/**
	 * Starts as "" rather than null, so it can be displayed or concatenated without a null check
	 * unless a response sets it to null.
	 */
	public String getInstallerNames() {
		return installerNames;
	}

	public String getInstallDate() {
		return installDate;
	}

	public String getContent() {
		return content;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getReporterName() {
		return reporterName;
	}

	public String getReportTime() {
		return reportTime;
	}

	public String getInstallResult() {
		return installResult;
	}

}
