/*
 * Describes one staff member, the element type of Contact's userArray. It keeps login name,
 * employee name and id, post code and name, superior code and head image URL as Strings behind
 * plain accessors.
 */
package com.renvovik.oppein.entity;

public class OppeninUser {
	private String LOGIN_NAME;   //账号
	private String EMP_NAME;    //员工中文名
	private String EMP_ID;      //员工ID
	private String POST_CODE;    //职位Code
	private String POST_NAME;   //职位Name
	private String SUPER_CODE;   //上级报条编号
	private String HEAD_URL = "";       //用户头像URL
	
	/**
	 * Returns an empty string rather than null until set, unlike every other field here.
	 * setHEAD_URL(null) still stores null.
	 */
	public String getHEAD_URL() {
		return HEAD_URL;
	}
	public void setHEAD_URL(String hEAD_URL) {
		HEAD_URL = hEAD_URL;
	}
	public String getLOGIN_NAME() {
		return LOGIN_NAME;
	}
	public void setLOGIN_NAME(String lOGIN_NAME) {
		LOGIN_NAME = lOGIN_NAME;
	}
	public String getEMP_NAME() {
		return EMP_NAME;
	}
	public void setEMP_NAME(String eMP_NAME) {
		EMP_NAME = eMP_NAME;
	}
	public String getEMP_ID() {
		return EMP_ID;
	}
	public void setEMP_ID(String eMP_ID) {
		EMP_ID = eMP_ID;
	}
	public String getPOST_CODE() {
		return POST_CODE;
	}
	public void setPOST_CODE(String pOST_CODE) {
		POST_CODE = pOST_CODE;
	}
	public String getPOST_NAME() {
		return POST_NAME;
	}
	public void setPOST_NAME(String pOST_NAME) {
		POST_NAME = pOST_NAME;
	}
	public String getSUPER_CODE() {
		return SUPER_CODE;
	}
	public void setSUPER_CODE(String sUPER_CODE) {
		SUPER_CODE = sUPER_CODE;
	}
	
}
