/*
 * Holds the two attributes BaoDaoHandler reads from a post reply. CommentActivity treats status
 * "0" as success and shows display in its dialog.
 */
package com.lanmebex.pingan.business.bean;

/**
 * 发表（报到、动态、回复）、私信、加好友后服务器的答复：status 为 "0" 成功，display 为给用户看的文字
 */
public class BaoDao {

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
