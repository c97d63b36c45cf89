/*
 * Wraps the single btn value of one label element. ShopHandler adds one Label to its list per
 * element.
 */
package com.lanmebex.pingan.business.bean;

/**
 * 商家标签（关键词）
 */
public class Label {

	private String btn = "";

	public String getBtn() {
		return btn;
	}

	public void setBtn(String btn) {
		this.btn = btn;
	}

}
