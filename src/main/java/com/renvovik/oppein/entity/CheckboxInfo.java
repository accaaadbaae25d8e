/*
 * Name and code pair of one selectable option, read-only through its two getters.
 */
package com.renvovik.oppein.entity;

/**
 * 选项(名称与编码)
 */
public class CheckboxInfo {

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
