// Stand-in for the Baidu map SDK: an image for a marker or info window, kept as the drawable id or
// the View it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	int resourceId;
	View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	public void recycle() {
		view = null;
		resourceId = 0;
	}
}
