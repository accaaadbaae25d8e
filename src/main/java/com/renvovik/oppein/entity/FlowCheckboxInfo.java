/*
 * Holds two CheckboxInfo option lists, one for intent categories and one for time slots, and maps
 * between each option's name and its code. The list getters copy out the names in list order, and
 * the four lookups scan the matching list.
 */
package com.renvovik.oppein.entity;

import java.util.ArrayList;
import java.util.List;

public class FlowCheckboxInfo {

	/**
	 *	意向品类
	 */
	private List<CheckboxInfo> custIntent;
	
	/**
	 *	时间段
	 */
	private List<CheckboxInfo> timeSlot;
	
	public List<CheckboxInfo> getCustIntent() {
		return custIntent;
	}

	public void setCustIntent(List<CheckboxInfo> custIntent) {
		this.custIntent = custIntent;
	}

	public List<CheckboxInfo> getTimeSlot() {
		return timeSlot;
	}

	public void setTimeSlot(List<CheckboxInfo> timeSlot) {
		this.timeSlot = timeSlot;
	}

	/**
	 * Requires custIntent to have been set. A null list throws NullPointerException, and likewise
	 * timeSlot for the time methods.
	 */
	public List<String> getCustList(){
		List<String> custList = new ArrayList<String>();
		for(CheckboxInfo checkboxInfo : custIntent){
			custList.add(checkboxInfo.getName());
		}
		return custList;
	}
	
	public List<String> getTimeList(){
		List<String> timeList = new ArrayList<String>();
		for(CheckboxInfo checkboxInfo : timeSlot){
			timeList.add(checkboxInfo.getName());
		}
		return timeList;
	}
	
	/**
	 * The scan does not stop at a hit, so the last match wins: with slots (A,1) and (A,2), name A
	 * returns 2. No match returns an empty string, and a null name throws.
	 */
	public String getTimeCodeByName(String name){
		String code = "";
		for(CheckboxInfo checkboxInfo : timeSlot){
			if(name.equals(checkboxInfo.getName())){
				code = checkboxInfo.getCode();
			}
		}
		return code;
	}
	
	public String getTimeNameByCode(String code){
		String name = "";
		for(CheckboxInfo checkboxInfo : timeSlot){
			if(code.equals(checkboxInfo.getCode())){
				name = checkboxInfo.getName();
			}
		}
		return name;
	}
	
	public String getCustCodeByName(String name){
		String code = "";
		for(CheckboxInfo checkboxInfo : custIntent){
			if(name.equals(checkboxInfo.getName())){
				code = checkboxInfo.getCode();
			}
		}
		return code;
	}
	
	/**
	 * Follows the same last-match-wins and empty-string rules, compared on code.
	 */
	public String getCustNameByCode(String code){
		String name = "";
		for(CheckboxInfo checkboxInfo : custIntent){
			if(code.equals(checkboxInfo.getCode())){
				name = checkboxInfo.getName();
			}
		}
		return name;
	}
}
