package com.renvovik.oppein.entity;

import com.renvovik.oppein.widget.SlideView;

/**
 * Pairs a MyNotificationInfo with a SlideView; the view stays reachable as long as this object
 * does.
 */
public class MyNotification {
	private MyNotificationInfo mff;
	private SlideView slidView;
	public MyNotificationInfo getMff() {
		return mff;
	}
	public void setMff(MyNotificationInfo mff) {
		this.mff = mff;
	}
	public SlideView getSlidView() {
		return slidView;
	}
	public void setSlidView(SlideView slidView) {
		this.slidView = slidView;
	}
	
	
}
