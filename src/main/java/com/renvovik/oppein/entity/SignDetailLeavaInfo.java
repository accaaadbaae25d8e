/*
 * Holds one leave period as start and end times kept as strings.
 */
package com.renvovik.oppein.entity;

/**
 * 请假记录
 */
public class SignDetailLeavaInfo {

	/**
	 * 开始时间
	 */
	private String startTime;

	/**
	 * 结束时间
	 */
	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

}
