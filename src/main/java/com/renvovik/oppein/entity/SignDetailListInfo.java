/*
 * Holds one day of attendance: the required start and end times next to the actual sign-in and
 * sign-out times, all as strings.
 */
package com.renvovik.oppein.entity;

/**
 * 每日考勤记录
 */
public class SignDetailListInfo {

	/**
	 * 标准上班时间
	 */
	private String upTime;

	/**
	 * 标准下班时间
	 */
	private String downTime;

	/**
	 * 上班签到时间
	 */
	private String upSignTime;

	/**
	 * 下班签退时间
	 */
	private String downSignTime;

	public String getUpTime() {
		return upTime;
	}

	public String getDownTime() {
		return downTime;
	}

	/**
	 * Null or empty when no sign-in was recorded that day. Compare it with upTime to judge
	 * lateness only after parsing both.
	 */
	public String getUpSignTime() {
		return upSignTime;
	}

	public String getDownSignTime() {
		return downSignTime;
	}

}
