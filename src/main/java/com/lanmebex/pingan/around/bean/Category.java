/*
 * Id and name pair for one shop category; both start as "" rather than null.
 */
package com.lanmebex.pingan.around.bean;

/**
 * 周边检索的商家分类
 */
public class Category {

	private String id = "";
	private String name = "";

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

}
