/*
 * Plain holder for one club activity's id, name and desc, each starting empty. CarClubDetHandler
 * creates one per doings element, and CarClubDoingsDetAct displays the first.
 */
package com.lanmebex.pingan.telecom.bean;

/**
 * 车友会活动：id 活动ID（cfgai），name 活动名称，desc 活动内容（活动详情页显示）
 */
public class CarClubDoings {

	private String id = "";
	private String name = "";
	private String desc = "";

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

}
