/*
 * Serializable value holder for one news item or reply. LatestNewsHandler fills it from element
 * attributes, and it travels between activities as an Intent extra; NewsReplayAct reads it from
 * "rid". Every field is the raw attribute string, and an attribute missing from the XML leaves its
 * field null.
 */
package com.lanmebex.pingan.latestnews.bean;

import java.io.Serializable;

/**
 * 一条动态（或一条回复）：发布人、地点、内容、时间、头像、回复数
 */
public class LatestNewsBean implements Serializable {

	/**
	 * Declared explicitly so a bean passed as an Intent extra is read back against this class
	 * without relying on a computed serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String user_id;
	private String user_name;
	private String b_name;
	private String description;
	private String time_display;
	private String icon;
	/**
	 * Kept as the text sent by the server; nothing here checks that it is numeric.
	 */
	private String reply_count;
	private String reply_image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getB_name() {
		return b_name;
	}

	public void setB_name(String b_name) {
		this.b_name = b_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTime_display() {
		return time_display;
	}

	public void setTime_display(String time_display) {
		this.time_display = time_display;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getReply_count() {
		return reply_count;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public String getReply_image() {
		return reply_image;
	}

	public void setReply_image(String reply_image) {
		this.reply_image = reply_image;
	}

}
