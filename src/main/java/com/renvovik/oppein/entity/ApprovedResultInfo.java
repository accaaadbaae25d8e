/*
 * Carries the outcome of an approval check as a boolean flag, false by default, plus an error text
 * that stays null until set.
 */
package com.renvovik.oppein.entity;

public class ApprovedResultInfo {

	/**
	 * 是否验证成功
	 */
	private boolean isApprove;
	
	/**
	 * 错误描述(若isApprove=False)
	 */
	private String error;

	public boolean getIsApprove() {
		return isApprove;
	}

	public void setIsApprove(boolean isApprove) {
		this.isApprove = isApprove;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	
}
