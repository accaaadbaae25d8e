/*
 * Holds one install task as read from the server, and one class serves the list, completion,
 * history and detail screens, so any one screen fills only part of it. The fields are private,
 * there are no setters and there is no constructor, so values can only arrive from outside by
 * direct field access such as reflection. Fields a response does not fill stay null, except paths.
 */
package com.renvovik.oppein.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装任务(列表、完成、历史与明细共用)
 */
public class InstallreprotInfo {

	/**
	 * 安装任务ID
	 */
	private String id;

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 安装结果(01完成 02失败)
	 */
	private String status;

	/**
	 * 失败原因
	 */
	private String failReasonName;

	/**
	 * 安装情况
	 */
	private String installResult;

	/**
	 * 汇报时间
	 */
	private String reportTime;

	/**
	 * 现场图片URL
	 */
	private List<String> paths = new ArrayList<String>();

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
	 * 网点名称
	 */
	private String branchName;

	/**
	 * 客户等级
	 */
	private String custLevel;

	/**
	 * 客户来源
	 */
	private String sourceName;

	/**
	 * 设计师
	 */
	private String designerName;

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 安装日期(明细)
	 */
	private String installDate;

	/**
	 * 安装日期(列表)
	 */
	private String installdate;

	/**
	 * 上门时间
	 */
	private String visitDate;

	/**
	 * 安装人员
	 */
	private String installerNames;

	/**
	 * 车辆
	 */
	private String car;

	/**
	 * 安装内容
	 */
	private String content;

	/**
	 * 带班人
	 */
	private String byJob;

	public String getId() {
		return id;
	}

	public String getOrderId() {
		return orderId;
	}

	/**
	 * The result code is kept as a String, so leading zeros matter and "01" does not equal "1".
	 */
	public String getStatus() {
		return status;
	}

	public String getFailReasonName() {
		return failReasonName;
	}

	public String getInstallResult() {
		return installResult;
	}

	public String getReportTime() {
		return reportTime;
	}

	/**
	 * Returns the live list, not a copy. The field is created empty with the object, so it is
	 * never null unless something outside overwrites it.
	 */
	public List<String> getPaths() {
		return paths;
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

	public String getBranchName() {
		return branchName;
	}

	public String getCustLevel() {
		return custLevel;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getDesignerName() {
		return designerName;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * This getter differs from getInstalldate only in letter case. The two read separate fields,
	 * so use the one that the screen's data actually fills.
	 */
	public String getInstallDate() {
		return installDate;
	}

	/**
	 * Reads the lower-case twin of installDate. It is filled independently and may be null while
	 * the other holds a value.
	 */
	public String getInstalldate() {
		return installdate;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public String getInstallerNames() {
		return installerNames;
	}

	public String getCar() {
		return car;
	}

	public String getContent() {
		return content;
	}

	public String getByJob() {
		return byJob;
	}

}
