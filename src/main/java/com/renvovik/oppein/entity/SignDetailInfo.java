/*
 * Holds an attendance summary: the day count and one record per day.
 */
package com.renvovik.oppein.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤明细
 */
public class SignDetailInfo {

	/**
	 * 出勤天数
	 */
	private String days;

	/**
	 * 考勤记录
	 */
	private List<SignDetailListInfo> data = new ArrayList<SignDetailListInfo>();

	public String getDays() {
		return days;
	}

	/**
	 * Returns the live list. It is created empty, so an object with no records iterates zero times
	 * instead of failing on null.
	 */
	public List<SignDetailListInfo> getData() {
		return data;
	}

}
