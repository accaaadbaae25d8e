/*
 * Carries the result of a collect or follow action as two boolean flags, both false until set,
 * plus an error text that is null until set.
 */
package com.renvovik.oppein.entity;

public class InfoReceiver {

	/**
	 * 是否收藏
	 */
	private boolean isReport;// 收藏返回true
	/**
	 * 是否关注
	 */
	private boolean isAttention;// 关注返回true

	/**
	 * 错误描述(若isReport/isAttention=False)
	 */
	private String error;

	public boolean isReport() {
		return isReport;

	}

	public void setReport(boolean isReport) {
		this.isReport = isReport;
	}

	public boolean getAttention() {
		return isAttention;
	}

	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
