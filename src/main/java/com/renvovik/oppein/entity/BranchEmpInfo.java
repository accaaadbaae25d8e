/*
 * Serializable employee record with getters only; the fixed serialVersionUID keeps serialized
 * copies compatible while the fields stay the same.
 */
package com.renvovik.oppein.entity;

import java.io.Serializable;

/**
 * 网点人员
 */
public class BranchEmpInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 员工姓名
	 */
	private String empName;

	/**
	 * 职位名称
	 */
	private String postName = "";

	/**
	 * 登录名(环信账号)
	 */
	private String loginName;

	/**
	 * 员工ID
	 */
	private String empId;

	public String getEmpName() {
		return empName;
	}

	/**
	 * Returns "" rather than null when no post was filled in.
	 */
	public String getPostName() {
		return postName;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getEmpId() {
		return empId;
	}

}
