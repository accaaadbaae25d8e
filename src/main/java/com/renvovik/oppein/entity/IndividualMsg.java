/*
 * Personal profile that also serves as an edit request. Name, contact, mood, branch and avatar can
 * be set; empCode, post, department and company are read-only; empId can be set but not read back.
 */
package com.renvovik.oppein.entity;

/**
 * 个人资料(也作修改请求提交)
 */
public class IndividualMsg {

	/**
	 * 员工ID
	 */
	private String empId;

	/**
	 * 头像URL(提交时为Base64图片)
	 */
	private String headUrl = "";

	/**
	 * 员工姓名
	 */
	private String empName;

	/**
	 * 员工编号
	 */
	private String empCode;

	/**
	 * 电话
	 */
	private String phoneNumber;

	/**
	 * 网点
	 */
	private String branchName;

	/**
	 * 电子邮箱
	 */
	private String email;

	/**
	 * 个性签名
	 */
	private String mood;

	/**
	 * 职位
	 */
	private String postName;

	/**
	 * 部门
	 */
	private String departmentName;

	/**
	 * 公司名称
	 */
	private String companyName;

	/**
	 * With no getter, the id can be set for submission but cannot be read back through this class.
	 */
	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	/**
	 * The same field carries a URL when read and a Base64 image when submitted, so callers must
	 * know which one it holds.
	 */
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getEmpCode() {
		return empCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getPostName() {
		return postName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getCompanyName() {
		return companyName;
	}

}
