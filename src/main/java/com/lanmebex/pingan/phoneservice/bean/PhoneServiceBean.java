/*
 * Plain holder for a hotline's name, number and icon address. DetailPhoneListHandler and
 * PhoneServiceHandler fill it from hotline element attributes.
 */
package com.lanmebex.pingan.phoneservice.bean;

/**
 * 一条热线：名称、号码、图标地址
 */
public class PhoneServiceBean {

	private String name;
	private String phone;
	private String image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
