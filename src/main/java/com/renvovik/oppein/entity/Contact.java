/*
 * Represents one dealer with its region and dealer codes, name and a list of OppeninUser staff,
 * and makes dealers sortable by NAME. compareTo converts the leading character of each name with
 * pinyin4j, through toHanyuPinyinString and concatPinyinStringArray, then compares the resulting
 * strings.
 */
package com.renvovik.oppein.entity;

import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class Contact implements Comparable<Contact> {
	/**
	 * 区域编号
	 */
	private String AD_CODE;
	/**
	 * 经销商编号
	 */
	private String AS_CODE;


	/**
	 * 经销商名称
	 */
	private String NAME;

	/**
	 * 经销商代码
	 */
	private String CODES;

	/**
	 * 人员集合
	 */
	private List<OppeninUser> userArray; // 返回人员信息集合

	private String ID;

	public String getAD_CODE() {
		return AD_CODE;
	}

	public void setAD_CODE(String aD_CODE) {
		AD_CODE = aD_CODE;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getCODES() {
		return CODES;
	}

	public void setCODES(String cODES) {
		CODES = cODES;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public List<OppeninUser> getUserArray() {
		return userArray;
	}

	public void setUserArray(List<OppeninUser> userArray) {
		this.userArray = userArray;
	}

	public String getAS_CODE() {
		return AS_CODE;
	}

	public void setAS_CODE(String aS_CODE) {
		AS_CODE = aS_CODE;
	}

	// 按名称首字的拼音排序
	@Override
	public int compareTo(Contact arg) {
		// Only the first character counts. For example, 王 (wang2) sorts before 张 (zhang1), and two
		// names with the same first character compare equal. A null name on either side also
		// returns 0.
		if (this.getNAME() != null && arg.getNAME() != null) {
			return this.toHanyuPinyinString(this.getNAME()).compareTo(
					this.toHanyuPinyinString(arg.getNAME()));
		} else {
			return 0;
		}
	}

	private String toHanyuPinyinString(String chinese) {
		// An empty name makes charAt(0) throw StringIndexOutOfBoundsException.
		return concatPinyinStringArray(PinyinHelper
				.toHanyuPinyinStringArray(chinese.charAt(0)));
	}

	private String concatPinyinStringArray(String[] pinyinArray) {
		StringBuffer pinyinSbf = new StringBuffer();
		// pinyin4j returns null for a non-Chinese character, which becomes an empty string and
		// sorts before any pinyin. For a character with several readings, only the first is kept.
		if ((pinyinArray != null) && (pinyinArray.length > 0)) {
			pinyinSbf.append(pinyinArray[0]);

		}
		return pinyinSbf.toString();
	}
}
