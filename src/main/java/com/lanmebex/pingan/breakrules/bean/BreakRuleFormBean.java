/*
 * Carries the conditions for a violation lookup as plain strings, one field per input, with a
 * getter and setter each. No field is derived from another and nothing here validates input, so
 * whoever builds the query must fill and check the fields that query needs.
 */
package com.lanmebex.pingan.breakrules.bean;

/**
 * 违章查询条件
 */
public class BreakRuleFormBean {

	/**
	 * Every field starts null and changes only through its setter, so an unset condition reads
	 * back as null, not "".
	 */
	private String car_type;
	private String car_card_pre;
	private String car_card_pre_name;
	private String car_card_num;
	private String car_engine_num;
	private String car_vin;
	private String car_file_no;
	private String car_frame_no;
	/**
	 * city_id and city_name sit side by side, but no code here ties one to the other, so callers
	 * must set both consistently.
	 */
	private String city_id;
	private String city_name;

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getCar_card_pre() {
		return car_card_pre;
	}

	public void setCar_card_pre(String car_card_pre) {
		this.car_card_pre = car_card_pre;
	}

	public String getCar_card_pre_name() {
		return car_card_pre_name;
	}

	public void setCar_card_pre_name(String car_card_pre_name) {
		this.car_card_pre_name = car_card_pre_name;
	}

	public String getCar_card_num() {
		return car_card_num;
	}

	public void setCar_card_num(String car_card_num) {
		this.car_card_num = car_card_num;
	}

	public String getCar_engine_num() {
		return car_engine_num;
	}

	public void setCar_engine_num(String car_engine_num) {
		this.car_engine_num = car_engine_num;
	}

	public String getCar_vin() {
		return car_vin;
	}

	public void setCar_vin(String car_vin) {
		this.car_vin = car_vin;
	}

	public String getCar_file_no() {
		return car_file_no;
	}

	public void setCar_file_no(String car_file_no) {
		this.car_file_no = car_file_no;
	}

	public String getCar_frame_no() {
		return car_frame_no;
	}

	public void setCar_frame_no(String car_frame_no) {
		this.car_frame_no = car_frame_no;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

}
