package com.renvovik.oppein.entity;

/**
 * Every field, including Amount, is kept as a string; nothing here parses or checks the values.
 */
public class OrderBuyerlistInfo {

	// 下单单号
	private String purId;

	// 下单单号后缀
	private String suffix;

	// 供应商编号
	private String suppId;

	// 供应商名称
	private String suppName;

	// 下单金额
	private String Amount;

	// 下单方式：L/M
	private String purType;

	// 下单确认码
	private String purCode;

	// 差价说明
	private String diffDesc;

	// 超单单号
	private String orderId;

	// 源单丢失情况
	private String remark;

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * @param suffix
	 *            the suffix to set
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * @return the purId
	 */
	public String getPurId() {
		return purId;
	}

	/**
	 * @param purId
	 *            the purId to set
	 */
	public void setPurId(String purId) {
		this.purId = purId;
	}

	/**
	 * @return the suppName
	 */
	public String getSuppName() {
		return suppName;
	}

	/**
	 * @param suppName
	 *            the suppName to set
	 */
	public void setSuppName(String suppName) {
		this.suppName = suppName;
	}

	/**
	 * @return the amount
	 */
	public String getAmount() {
		// The field is named Amount, with a capital letter, though the accessors use getAmount and
		// setAmount.
		return Amount;
	}

	/**
	 * @param amount
	 *            the amount to set
	 */
	public void setAmount(String amount) {
		Amount = amount;
	}

	/**
	 * @return the suppId
	 */
	public String getSuppId() {
		return suppId;
	}

	/**
	 * @param suppId
	 *            the suppId to set
	 */
	public void setSuppId(String suppId) {
		this.suppId = suppId;
	}

	/**
	 * @return the purType
	 */
	public String getPurType() {
		return purType;
	}

	/**
	 * @param purType
	 *            the purType to set
	 */
	public void setPurType(String purType) {
		// Per the field comment purType is "L" or "M", but any string is accepted.
		this.purType = purType;
	}

	/**
	 * @return the purCode
	 */
	public String getPurCode() {
		return purCode;
	}

	/**
	 * @param purCode
	 *            the purCode to set
	 */
	public void setPurCode(String purCode) {
		this.purCode = purCode;
	}

	/**
	 * @return the diffDesc
	 */
	public String getDiffDesc() {
		return diffDesc;
	}

	/**
	 * @param diffDesc
	 *            the diffDesc to set
	 */
	public void setDiffDesc(String diffDesc) {
		this.diffDesc = diffDesc;
	}

	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId
	 *            the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * @return the remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * @param remark
	 *            the remark to set
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

}
