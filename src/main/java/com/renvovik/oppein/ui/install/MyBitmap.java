/*
 * Pairs one picked bitmap with a string index used as its key, exposing both through plain getters
 * and setters.
 */
package com.renvovik.oppein.ui.install;

import android.graphics.Bitmap;

/**
 * 已选图片(index为0是添加按钮)
 */
public class MyBitmap {

	/**
	 * 图片
	 */
	private Bitmap bitmap;

	/**
	 * 序号(files的键)
	 */
	private String index;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

}
