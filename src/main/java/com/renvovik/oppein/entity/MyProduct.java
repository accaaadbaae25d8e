/*
 * Describes one product category node. Each node points to its parent by parentId and carries its
 * depth in level.
 */
package com.renvovik.oppein.entity;

import java.io.Serializable;

/**
 * 产品分类(以序列化形式存入数据库)
 */
public class MyProduct implements Serializable {

	/**
	 * A fixed id keeps the stored serialized bytes readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 分类ID
	 */
	private String categoryId;

	/**
	 * 分类名称
	 */
	private String categoryName;

	/**
	 * 上级分类ID
	 */
	private String parentId;

	/**
	 * 分类级别
	 */
	private String level;

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getParentId() {
		return parentId;
	}

	public String getLevel() {
		return level;
	}

}
