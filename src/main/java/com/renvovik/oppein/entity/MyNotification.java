/*
 * Pairs a MyNotificationInfo with a SlideView, so code can keep an item's data and its view widget
 * in one object.
 */
package com.renvovik.oppein.entity;

import com.renvovik.oppein.widget.SlideView;

public class MyNotification {
	private MyNotificationInfo info;
	private SlideView slidView;
	public MyNotificationInfo getInfo() {
		return info;
	}
	public void setInfo(MyNotificationInfo info) {
		this.info = info;
	}
	public SlideView getSlidView() {
		return slidView;
	}
	public void setSlidView(SlideView slidView) {
		this.slidView = slidView;
	}
	
	
}
