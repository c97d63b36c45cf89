/*
 * Holds one member name, empty until set; CarClubDetHandler creates one per member element.
 */
package com.lanmebex.pingan.telecom.bean;

/**
 * 车友会成员
 */
public class CarClubMember {

	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
