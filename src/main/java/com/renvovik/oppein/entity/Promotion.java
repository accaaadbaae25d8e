/*
 * Holds one promotion in the list. promId is used to fetch the full promotion into
 * PromotionDetailMsg.
 */
package com.renvovik.oppein.entity;

/**
 * 促销活动列表项
 */
public class Promotion {

	/**
	 * 活动ID
	 */
	private String promId;

	/**
	 * 活动名称
	 */
	private String promName;

	/**
	 * 活动简介
	 */
	private String summary;

	/**
	 * 开始日期
	 */
	private String beginDate;

	/**
	 * 结束日期
	 */
	private String endDate;

	/**
	 * 是否有效(1有效)
	 */
	private String isValid;

	public String getPromId() {
		return promId;
	}

	public String getPromName() {
		return promName;
	}

	public String getSummary() {
		return summary;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Validity is the string "1" when valid. Any other value, including null, counts as not valid
	 * under that rule.
	 */
	public String getIsValid() {
		return isValid;
	}

}
