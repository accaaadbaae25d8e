/*
 * Plain mutable record of one file's attributes, with public fields and no behavior, read and
 * written directly by callers.
 */
package com.renvovik.oppein.utils;

public class FileInfo
{
	public long dbId;
	//个数
	public int Count;
	//是否可读
	public boolean canRead;
	//是否可写
	public boolean canWrite;
	//文件是否选中
	public boolean Selected;
	//文件是否隐藏
	public boolean isHidden;
	//文件是否是目录
	public boolean IsDir;
	//文件名称
	public String fileName;
	//文件路径
	public String filePath;
	// 文件大小
	public long fileSize;
	//最新更新时间
	public long ModifiedDate;
}
