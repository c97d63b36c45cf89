/*
 * Holds the three attributes of one promotion element as strings. PromotionHandler creates one per
 * element and copies each attribute as given, so a missing attribute becomes null rather than the
 * "" default.
 */
package com.lanmebex.pingan.business.bean;

/**
 * 促销信息
 */
public class Promotion {

	private String pn = "";
	private String pmd = "";
	private String pmg = "";

	public String getPn() {
		return pn;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getPmd() {
		return pmd;
	}

	public void setPmd(String pmd) {
		this.pmd = pmd;
	}

	public String getPmg() {
		return pmg;
	}

	public void setPmg(String pmg) {
		this.pmg = pmg;
	}

}
