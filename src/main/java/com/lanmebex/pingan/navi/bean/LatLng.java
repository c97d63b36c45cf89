/*
 * Serializable latitude/longitude pair kept as strings. play parses them with Double.parseDouble,
 * so a null or non-numeric value fails there.
 */
package com.lanmebex.pingan.navi.bean;

import java.io.Serializable;

/**
 * 经纬度（度）
 */
public class LatLng implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lat;
	private String lng;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

}
