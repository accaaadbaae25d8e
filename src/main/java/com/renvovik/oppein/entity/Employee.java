/*
 * Read-only employee profile. Post, branch and department start as empty strings, while name,
 * mood, phone, email and head URL stay null until filled.
 */
package com.renvovik.oppein.entity;

/**
 * 员工资料
 */
public class Employee {

	/**
	 * 员工姓名
	 */
	private String empName;

	/**
	 * 个性签名
	 */
	private String mood;

	/**
	 * 电话
	 */
	private String phoneNumber;

	/**
	 * 职位
	 */
	private String postName = "";

	/**
	 * 电子邮箱
	 */
	private String email;

	/**
	 * 网点
	 */
	private String branchName = "";

	/**
	 * 部门
	 */
	private String departmentName = "";

	/**
	 * 头像URL
	 */
	private String headUrl;

	public String getEmpName() {
		return empName;
	}

	public String getMood() {
		return mood;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPostName() {
		return postName;
	}

	public String getEmail() {
		return email;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	/**
	 * The URL is returned as stored; nothing here loads or checks it.
	 */
	public String getHeadUrl() {
		return headUrl;
	}

}
