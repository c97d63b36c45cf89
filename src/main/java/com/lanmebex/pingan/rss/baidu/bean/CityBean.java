/*
 * Holds the province that GetCityNameHandler reads from a city element.
 */
package com.lanmebex.pingan.rss.baidu.bean;

/**
 * 经纬度所在的省份
 */
public class CityBean {

	private String province;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

}
