/*
 * Holds one home carousel image path, which starts as an empty string, so it is never null unless
 * overwritten.
 */
package com.renvovik.oppein.entity;

/**
 * 首页轮播图
 */
public class MainPictureInfo {

	/**
	 * 图片地址
	 */
	private String path = "";

	public String getPath() {
		return path;
	}

}
