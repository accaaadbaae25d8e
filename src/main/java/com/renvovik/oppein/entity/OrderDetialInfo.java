/*
 * Holds one product line in an order: the room it belongs to, the product and its size, the
 * pricing method, price and quantity, and stock and delivery notes.
 */
package com.renvovik.oppein.entity;

/**
 * 订单产品明细
 */
public class OrderDetialInfo {

	/**
	 * 空间名称
	 */
	private String roomName = "";

	/**
	 * 空间编码
	 */
	private String roomCode = "";

	/**
	 * 产品名称
	 */
	private String productName;

	/**
	 * 规格
	 */
	private String productSpec;

	/**
	 * 非标
	 */
	private String nonsc;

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
	 * 计价方式(001计件 002平米)
	 */
	private String way;

	/**
	 * 单价
	 */
	private String price;

	/**
	 * 数量
	 */
	private String num;

	/**
	 * 留存价
	 */
	private String reserved;

	/**
	 * 入库状态
	 */
	private String storageStatus;

	/**
	 * 发货说明
	 */
	private String deliveryDesc;

	/**
	 * roomName and roomCode start as "" instead of null, so grouping lines by room can call equals
	 * on them unless a response sets them to null.
	 */
	public String getRoomName() {
		return roomName;
	}

	public String getRoomCode() {
		return roomCode;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductSpec() {
		return productSpec;
	}

	public String getNonsc() {
		return nonsc;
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
	 * The method code is a three-digit string. Compare it with equals against "001" or "002";
	 * parsing it to an int would lose the leading zeros.
	 */
	public String getWay() {
		return way;
	}

	/**
	 * Price and num are strings. Convert both before multiplying. For example, "120.5" and "2"
	 * give 241.0 for a per-piece line.
	 */
	public String getPrice() {
		return price;
	}

	public String getNum() {
		return num;
	}

	public String getReserved() {
		return reserved;
	}

	public String getStorageStatus() {
		return storageStatus;
	}

	public String getDeliveryDesc() {
		return deliveryDesc;
	}

}
