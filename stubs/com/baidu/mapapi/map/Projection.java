// Stand-in for the Baidu map SDK: maps points to view pixels and back, linearly around the map's
// centre (256 px span 360 degrees at zoom 0, doubling with each zoom level).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	/**
	 * Linear in latitude here, unlike the real SDK's Mercator projection, so north-south distances
	 * are not stretched.
	 */
	private double pixelsPerDegree(MapStatus s) {
		return 256 * Math.pow(2, s.zoom) / 360;
	}

	public Point toScreenLocation(LatLng p) {
		MapStatus s = map.getMapStatus();
		double k = pixelsPerDegree(s);
		int x = (int) Math.round(map.view.getWidth() / 2.0 + (p.longitude - s.target.longitude) * k);
		int y = (int) Math.round(map.view.getHeight() / 2.0 - (p.latitude - s.target.latitude) * k);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point p) {
		MapStatus s = map.getMapStatus();
		double k = pixelsPerDegree(s);
		double lng = s.target.longitude + (p.x - map.view.getWidth() / 2.0) / k;
		double lat = s.target.latitude - (p.y - map.view.getHeight() / 2.0) / k;
		return new LatLng(lat, lng);
	}
}
