/*
 * Holds one training session: its details, publish time, the user's booking status and whether it
 * has ended.
 */
package com.renvovik.oppein.entity;

/**
 * 培训
 */
public class TrainingInfo {

	/**
	 * 培训ID
	 */
	private String id;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 培训时间
	 */
	private String trainTime;

	/**
	 * 讲师
	 */
	private String trainer;

	/**
	 * 培训地点
	 */
	private String address;

	/**
	 * 培训内容
	 */
	private String remarks;

	/**
	 * 发布时间
	 */
	private String publishTime;

	/**
	 * 预约状态
	 */
	private String status;

	/**
	 * 是否已结束(0 1)
	 */
	private String statusEnd;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTrainTime() {
		return trainTime;
	}

	public String getTrainer() {
		return trainer;
	}

	public String getAddress() {
		return address;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getPublishTime() {
		return publishTime;
	}

	/**
	 * Booking status is a code string set by the server, and it is separate from statusEnd.
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Ended is the string "1" and not ended is "0". Compare with equals, not by parsing.
	 */
	public String getStatusEnd() {
		return statusEnd;
	}

}
