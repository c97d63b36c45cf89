package com.lanmebex.pingan.contact.bean;

/**
 * 私信、加好友的结果：status（0 成功）、display 提示文字
 */
public class Contact {

	private String status;
	private String display;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

}
