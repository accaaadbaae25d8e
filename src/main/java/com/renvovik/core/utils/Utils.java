/*
 * Static helpers: a guard that rejects clicks arriving within 800 ms of the last accepted one, and
 * a loader that reads a properties file from a path.
 */
package com.renvovik.core.utils;

import java.io.FileInputStream;
import java.util.Properties;

public  class Utils  {
    public static  long lastClickTime;
    public static  boolean LOG=true;
    public static String ROOT_NAME; //file root name.
    public static String PRE_NAME; //preferance name.
    public static String PRO_NAME; //porporties name. 
    public static boolean isRepeatClick() {
    	
		long time = System.currentTimeMillis();   
		long timeD = time - lastClickTime;   
		// A repeat leaves lastClickTime unchanged, so clicks at 1000, 1500 and 1900 ms return
		// false, true and false.
		if ( 0 < timeD && timeD < 800) {   
	        return true;   
		}   
		lastClickTime = time;   
		return false;   
	}
    
	public static Properties loadConfig(String appConfigPath) throws Exception
	{
		Properties properties = new Properties();
		FileInputStream s = new FileInputStream(appConfigPath);
		properties.load(s);
		return properties;
	}
}
