// Stand-in for the Baidu map SDK: the map's gesture switches, kept as given.
package com.baidu.mapapi.map;

public class UiSettings {
	boolean allGesturesEnabled = true;

	/**
	 * Stored only; gestures are unaffected.
	 */
	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
