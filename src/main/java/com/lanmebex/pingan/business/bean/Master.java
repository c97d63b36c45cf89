/*
 * Holds ui, un and umg as read from a master element. After a purchase, LanmebexBuyerActivity
 * returns them as user_id, user_name and user_icon.
 */
package com.lanmebex.pingan.business.bean;

/**
 * 地主（业主）
 */
public class Master {

	/**
	 * The "" defaults survive only when the reply has no master element.
	 */
	private String ui = "";
	private String un = "";
	private String umg = "";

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

}
