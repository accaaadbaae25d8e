package com.renvovik.oppein;

/**
 * A class providing access to the R.java manifest file created
 * automatically by the resource compiler aapt.
 * 
 *
 */
public final class Manifest  {
	
	/**
	 * Class allowing access to all permissions defined in this module.
	 * 
	 *
	 */
	public static final class permission  {
		
		/**
		 * The permission BAIDU_LOCATION_SERVICE.
		 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
		
		/**
		 * The permission JPUSH_MESSAGE.
		 */
		public static final String JPUSH_MESSAGE = "com.renvovik.oppein.permission.JPUSH_MESSAGE";
		
	}
	
}
