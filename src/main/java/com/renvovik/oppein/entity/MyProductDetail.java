/*
 * Holds one product specification with its dimensions, prices, discount, status and pricing
 * method, all kept as strings.
 */
package com.renvovik.oppein.entity;

/**
 * 产品规格明细
 */
public class MyProductDetail {

	/**
	 * 产品ID
	 */
	private String productId;

	/**
	 * 规格
	 */
	private String productSpec;

	/**
	 * 单位
	 */
	private String unit;

	/**
	 * 宽
	 */
	private String productWidth;

	/**
	 * 高
	 */
	private String productHeight;

	/**
	 * 深
	 */
	private String productDeep;

	/**
	 * 价格
	 */
	private String price;

	/**
	 * 留存价
	 */
	private String reserved;

	/**
	 * 折扣
	 */
	private String discount;

	/**
	 * 状态(0停产 1在产)
	 */
	private String status;

	/**
	 * 计价方式
	 */
	private String wayName;

	/**
	 * 备注
	 */
	private String remark;

	public String getProductId() {
		return productId;
	}

	public String getProductSpec() {
		return productSpec;
	}

	public String getUnit() {
		return unit;
	}

	public String getProductWidth() {
		return productWidth;
	}

	public String getProductHeight() {
		return productHeight;
	}

	public String getProductDeep() {
		return productDeep;
	}

	/**
	 * Price, reserved and discount are text. Convert them, for example with new BigDecimal, before
	 * doing arithmetic; an empty string or null fails to convert.
	 */
	public String getPrice() {
		return price;
	}

	public String getReserved() {
		return reserved;
	}

	public String getDiscount() {
		return discount;
	}

	/**
	 * Compare this field to the string codes "0" and "1", not to numbers.
	 */
	public String getStatus() {
		return status;
	}

	public String getWayName() {
		return wayName;
	}

	public String getRemark() {
		return remark;
	}

}
