/*
 * Holds today's recorded sign-in and sign-out times; a missing value means that step has not
 * happened.
 */
package com.renvovik.oppein.entity;

/**
 * 今天已签到时间
 */
public class SignInit {

	/**
	 * 上班签到时间
	 */
	private String upSignTime;

	/**
	 * 下班签退时间
	 */
	private String downSignTime;

	public String getUpSignTime() {
		return upSignTime;
	}

	public String getDownSignTime() {
		return downSignTime;
	}

}
