/*
 * Plain holder for one user filled by UserHandler. Every field is a String and may be null when
 * the reply left its attribute out.
 */
package com.lanmebex.pingan.friend.bean;

/**
 * 用户：user_id、user_name、gender（0 女 1 男）、icon 头像路径
 */
public class User {

	private String user_id;
	private String user_name;
	/**
	 * Kept as a String. MyFriendActivity passes it to LanmebexUtil.getGender0 for display.
	 */
	private String gender;
	private String icon;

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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
