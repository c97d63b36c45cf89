/*
 * Plain holder for a single weather reading, filled by WeatherHandler; the three strings stay null
 * until their setters run.
 */
package com.lanmebex.pingan.applist.weather.bean;

/**
 * 天气：wmg 图片路径，wdes 天气描述，ci 城市
 */
public class WeatherBean {

	private String wmg;
	private String wdes;
	private String ci;

	public String getWmg() {
		return wmg;
	}

	public void setWmg(String wmg) {
		this.wmg = wmg;
	}

	public String getWdes() {
		return wdes;
	}

	public void setWdes(String wdes) {
		this.wdes = wdes;
	}

	public String getCi() {
		return ci;
	}

	public void setCi(String ci) {
		this.ci = ci;
	}

}
