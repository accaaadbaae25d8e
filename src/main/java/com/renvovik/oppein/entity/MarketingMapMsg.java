/*
 * Describes one branch shown on the marketing map, with its id, code, position, performance and
 * customer count, all stored as text.
 */
package com.renvovik.oppein.entity;

import java.io.Serializable;

/**
 * 营销地图网点
 */
public class MarketingMapMsg implements Serializable {

	/**
	 * The fixed serialVersionUID lets Java serialization read back stored copies after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 网点ID
	 */
	private String branchId;

	/**
	 * 网点名称
	 */
	private String branchName;

	/**
	 * 网点编号
	 */
	private String branchCode;

	/**
	 * 纬度
	 */
	private String latitude;

	/**
	 * 经度
	 */
	private String longitude;

	/**
	 * 业绩
	 */
	private String recorded;

	/**
	 * 客户数
	 */
	private String custNum;

	public String getBranchId() {
		return branchId;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getBranchCode() {
		return branchCode;
	}

	/**
	 * Latitude and longitude are strings. Parse them with Double.parseDouble before use; an empty
	 * value throws NumberFormatException and a null value throws NullPointerException.
	 */
	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getRecorded() {
		return recorded;
	}

	public String getCustNum() {
		return custNum;
	}

}
