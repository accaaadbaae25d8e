/*
 * Gathers the data for starting sign-in in one object: a list of SignAddress places, a SignInit
 * prompt, a state string and a list of SignTime entries. It only stores them, and every field is
 * null until its setter runs.
 */
package com.renvovik.oppein.entity;

import java.util.List;

public class SignInitializeInfo {
	/**
	 * 地址
	 */
	private List<SignAddress> address;

	/**
	 * 提示
	 */
	private SignInit sign;

	/**
	 * 今天状态
	 */
	private String state;

	/**
	 * 时间
	 */
	private List<SignTime> time;

	public List<SignTime> getTime() {
		return time;
	}

	public void setTime(List<SignTime> time) {
		this.time = time;
	}

	public List<SignAddress> getAddress() {
		return address;
	}

	public void setAddress(List<SignAddress> address) {
		this.address = address;
	}

	public SignInit getSign() {
		return sign;
	}

	public void setSign(SignInit sign) {
		this.sign = sign;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
