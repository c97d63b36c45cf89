/*
 * Holds one message-center entry as five raw attribute strings, filled by MessageHandler.
 * MessageService reads only the sender name and content to build its notification text.
 */
package com.lanmebex.pingan.messagecenter.bean;

/**
 * 消息中心的一条消息：ui 发送者id，un 发送者，c 内容，t_d 时间，r 已读（1）
 */
public class MessageBean {

	private String ui;
	private String un;
	private String c;
	private String t_d;
	/**
	 * Kept as text like every field here, so callers compare it as a string rather than a number.
	 */
	private String r;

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

	public String getC() {
		return c;
	}

	public void setC(String c) {
		this.c = c;
	}

	public String getT_d() {
		return t_d;
	}

	public void setT_d(String t_d) {
		this.t_d = t_d;
	}

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

}
