/*
 * Plain holder for one app entry on the home screen, filled by AppHandler from the attributes of
 * an app element; all four fields are strings and stay null until set.
 */
package com.lanmebex.pingan.applist.bean;

/**
 * 首页上的一个应用：id、名称、uid、所需权限
 */
public class App {

	private String id;
	private String name;
	private String uid;
	private String permission;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

}
