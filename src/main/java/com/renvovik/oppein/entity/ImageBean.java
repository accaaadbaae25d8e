/*
 * Mutable summary of one image folder, filled through setters: its name, its image count and the
 * path of its first image.
 */
package com.renvovik.oppein.entity;

/**
 * 相册文件夹
 */
public class ImageBean {

	/**
	 * 文件夹名称
	 */
	private String folderName;

	/**
	 * 图片数量
	 */
	private int imageCounts;

	/**
	 * 第一张图片路径
	 */
	private String topImagePath;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	/**
	 * The count is not checked, so zero or negative values are stored as given.
	 */
	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

}
