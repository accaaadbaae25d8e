/*
 * Holds one leave type as a display name and its code.
 */
package com.renvovik.oppein.entity;

/**
 * 请假类型
 */
public class SignLeaveInfo {

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 编码
	 */
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

}
