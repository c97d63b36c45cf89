/*
 * Holds two reply strings, s and d, both null until set; getDesc returns d exactly as getD does.
 */
package com.lanmebex.util;

/**
 * 服务器返回的状态：s 为状态码（"0" 成功），d 为说明文字
 */
public class StateBean {

	private String s;
	private String d;

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getDesc() {
		return d;
	}

}
