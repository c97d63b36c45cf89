/*
 * A hotline category's id and name, filled by PhoneServiceHandler from category elements.
 */
package com.lanmebex.pingan.phoneservice.bean;

/**
 * 热线分类
 */
public class PhoneCateBean {

	private String id;
	private String name;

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
