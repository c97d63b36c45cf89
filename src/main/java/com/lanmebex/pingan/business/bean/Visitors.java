/*
 * Holds one visitor entry as strings. VisitorsHandler creates one per visitor element, and an
 * absent attribute leaves null in place of the "" default.
 */
package com.lanmebex.pingan.business.bean;

/**
 * 光临过的用户
 */
public class Visitors {

	private String ui = "";
	private String un = "";
	private String umg = "";
	private String t_d = "";

	public String getUi() {
		return ui;
	}

	public void setUi(String ui) {
		this.ui = ui;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public String getUmg() {
		return umg;
	}

	public void setUmg(String umg) {
		this.umg = umg;
	}

	public String getT_d() {
		return t_d;
	}

	public void setT_d(String t_d) {
		this.t_d = t_d;
	}

}
