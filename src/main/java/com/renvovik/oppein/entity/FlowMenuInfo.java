/*
 * Holds one menu name, read through getMENU_NAME, whose casing matches the field.
 */
package com.renvovik.oppein.entity;

/**
 * 客流菜单
 */
public class FlowMenuInfo {

	/**
	 * 菜单名称
	 */
	private String MENU_NAME;

	public String getMENU_NAME() {
		return MENU_NAME;
	}

}
