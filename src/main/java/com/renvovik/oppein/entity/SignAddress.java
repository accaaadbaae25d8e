/*
 * Holds one sign-in place as a site text with latitude and longitude. The coordinates are
 * primitive doubles, so an object never set reads 0.0, 0.0 rather than null.
 */
package com.renvovik.oppein.entity;

public class SignAddress {

	/**
	 * 签到地址(getInitSign的当前签到地址)
	 */
	private String signSite;

	/**
	 * 纬度(getInitSign的当前纬度)
	 */
	private double latitude;

	/**
	 * 经度(getInitSign的当前经度)
	 */
	private double longitude;

	public String getSignSite() {
		return signSite;
	}

	public void setSignSite(String signSite) {
		this.signSite = signSite;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;

	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
