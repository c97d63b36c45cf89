/*
 * Holds one traffic-violation record parsed from a server reply. BreakRuleHandler creates one per
 * breakrule element and fills every field straight from that element's attributes.
 */
package com.lanmebex.pingan.breakrules.bean;

/**
 * 一条违章记录：时间、地点、违章行为、罚款（元）、扣分
 */
public class BreakRuleBean {

	private String time;
	private String address;
	private String content;
	/**
	 * Fine and points stay strings as received, so any arithmetic needs parsing first. A missing
	 * attribute leaves the field null.
	 */
	private String money;
	private String score;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

}
