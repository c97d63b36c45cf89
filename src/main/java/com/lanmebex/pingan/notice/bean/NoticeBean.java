/*
 * Serializable notice record of four raw strings filled by GetNoticeHandler. Being Serializable
 * lets it be passed as an Intent extra.
 */
package com.lanmebex.pingan.notice.bean;

import java.io.Serializable;

/**
 * 公告：标题、发布时间、内容、图片地址
 */
public class NoticeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String time;
	private String desc;
	/**
	 * Image address exactly as the server sent it; it is not resolved or checked here.
	 */
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
