/*
 * Plain holder for one club's id, name, desc and qq strings. Each starts empty and
 * CarClubDetHandler overwrites it from the club element's attributes, with null where an attribute
 * is absent.
 */
package com.lanmebex.pingan.telecom.bean;

/**
 * 车友会介绍：id 车友会ID，name 名称，desc 介绍，qq 联系QQ
 */
public class CarClubDetail {

	private String id = "";
	private String name = "";
	private String desc = "";
	private String qq = "";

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

}
