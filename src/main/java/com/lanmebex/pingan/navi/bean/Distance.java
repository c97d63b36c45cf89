/*
 * Serializable text holder for a route's total distance, set by StepHandler from the route
 * element.
 */
package com.lanmebex.pingan.navi.bean;

import java.io.Serializable;

/**
 * 全程距离，text 为显示的文字
 */
public class Distance implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
