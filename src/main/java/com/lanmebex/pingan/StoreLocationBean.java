/*
 * Holds one map marker's id, name, coordinates, address, description and telephone as plain
 * get/set fields with no checks; the strings stay null and dLat and dLng stay 0 until set. Because
 * the class is Serializable, an instance can travel between activities as an intent extra.
 */
package com.lanmebex.pingan;

import java.io.Serializable;

/**
 * 地图上的标注点
 */
public class StoreLocationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private double dLat;
	private double dLng;
	private String address;
	private String desc;
	private String telephone;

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

	public double getDLat() {
		return dLat;
	}

	public void setDLat(double dLat) {
		this.dLat = dLat;
	}

	public double getDLng() {
		return dLng;
	}

	public void setDLng(double dLng) {
		this.dLng = dLng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

}
