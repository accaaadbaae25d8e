/*
 * Holds one key and value String pair, such as a sign-in or sign-out time stored under MKEY.
 */
package com.renvovik.oppein.entity;

public class SignTime {

	/**
	 * 键值
	 */

	private String MKEY;

	/**
	 * 内容（签到时间，签退时间）
	 */
	private String MVALUE;

	public String getMKEY() {
		return MKEY;
	}

	public void setMKEY(String mKEY) {
		MKEY = mKEY;
	}

	public String getMVALUE() {
		return MVALUE;
	}

	public void setMVALUE(String mVALUE) {
		MVALUE = mVALUE;
	}
}
