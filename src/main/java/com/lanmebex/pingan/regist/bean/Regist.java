/*
 * Holds the attributes of a register or login reply as raw strings, filled by RegistHandler.
 * Status and permission stay text, so callers compare strings rather than numbers.
 */
package com.lanmebex.pingan.regist.bean;

/**
 * 注册、登录的结果
 */
public class Regist {

	private String status;
	private String display;
	/**
	 * Null until a regist element supplies it, since every field starts unset.
	 */
	private String user_id;
	private String user_name;
	private String gender;
	private String permission;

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

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

}
