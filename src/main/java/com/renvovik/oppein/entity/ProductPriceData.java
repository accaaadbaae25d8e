/*
 * Holds one entry in a product's price history: the price and when it was set.
 */
package com.renvovik.oppein.entity;

/**
 * 产品历史价格
 */
public class ProductPriceData {

	/**
	 * 价格
	 */
	private String price;

	/**
	 * 调价时间
	 */
	private String createTime;

	public String getPrice() {
		return price;
	}

	public String getCreateTime() {
		return createTime;
	}

}
