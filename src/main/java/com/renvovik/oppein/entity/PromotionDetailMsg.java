/*
 * Holds one promotion's full content for its detail screen.
 */
package com.renvovik.oppein.entity;

/**
 * 促销活动明细
 */
public class PromotionDetailMsg {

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
	 * 活动内容(HTML)
	 */
	private String content;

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
	 * The content is HTML markup. Shown as plain text it would display raw tags, so it must be
	 * rendered as HTML.
	 */
	public String getContent() {
		return content;
	}

}
