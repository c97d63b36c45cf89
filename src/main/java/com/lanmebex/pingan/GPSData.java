/*
 * Immutable pair of latitude and longitude offsets, set once in the constructor and only read
 * afterwards.
 */
package com.lanmebex.pingan;

/**
 * 定位纠偏值：原始定位减去此偏移量即为纠正后的位置
 */
public class GPSData {

	private double deltalat;
	private double deltalong;

	public GPSData(double deltalat, double deltalong) {
		this.deltalat = deltalat;
		this.deltalong = deltalong;
	}

	public double getDeltalat() {
		return deltalat;
	}

	public double getDeltalong() {
		return deltalong;
	}

}
