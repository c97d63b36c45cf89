/*
 * Serializable holder for one advertisement's string fields. AdvertisementHandler fills it from
 * the attributes of an ad element, and it reaches AdvertActivity through intent extras. Every
 * field stays null until set, and nothing here checks s_t against its listed values.
 */
package com.lanmebex.pingan.applist.advert.bean;

import java.io.Serializable;

/**
 * 广告：t 标题，s_t 类型（1 本地广告，2 网址），url 网址，tm 时间，mg 图片路径，c 内容
 */
public class Advertisement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String t;
	private String s_t;
	private String url;
	private String tm;
	private String mg;
	private String c;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getS_t() {
		return s_t;
	}

	public void setS_t(String s_t) {
		this.s_t = s_t;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getMg() {
		return mg;
	}

	public void setMg(String mg) {
		this.mg = mg;
	}

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

}
