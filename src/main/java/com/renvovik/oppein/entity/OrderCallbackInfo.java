/*
 * Holds one follow-up call on an order: the install cycle and up to four survey questions, each
 * with its name, and results for the first three.
 */
package com.renvovik.oppein.entity;

/**
 * 订单回访
 */
public class OrderCallbackInfo {

	/**
	 * 安装周期
	 */
	private String installCycle;

	/**
	 * 问题1
	 */
	private String question1Name;

	/**
	 * 问题1结果
	 */
	private String question1Result;

	/**
	 * 问题2
	 */
	private String question2Name;

	/**
	 * 问题2结果
	 */
	private String question2Result;

	/**
	 * 问题3
	 */
	private String question3Name;

	/**
	 * 问题3结果
	 */
	private String question3Result;

	/**
	 * 问题4
	 */
	private String question4Name;

	public String getInstallCycle() {
		return installCycle;
	}

	public String getQuestion1Name() {
		return question1Name;
	}

	public String getQuestion1Result() {
		return question1Result;
	}

	public String getQuestion2Name() {
		return question2Name;
	}

	public String getQuestion2Result() {
		return question2Result;
	}

	public String getQuestion3Name() {
		return question3Name;
	}

	public String getQuestion3Result() {
		return question3Result;
	}

	/**
	 * The class has a name for question 4 but no matching result field, so nothing in it can hold
	 * an answer to that question.
	 */
	public String getQuestion4Name() {
		return question4Name;
	}

}
