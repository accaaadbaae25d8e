package com.renvovik.oppein.imchathx.entity;

/**
 * Plain data holder with public fields. filePath holds an absolute path.
 */
public class VideoEntity {
	
	public int ID;  //ID
	
	public int duration;  //时间
	
	public String title;  //标题
	
	public String filePath; //绝对地址
	
	public int size;  //大小
}
