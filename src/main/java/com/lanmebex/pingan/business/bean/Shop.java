/*
 * Holds one shop's attributes, all as strings, filled by ShopHandler from a shop element. An
 * attribute absent from that element becomes null, while a reply with no shop element leaves every
 * field "".
 */
package com.lanmebex.pingan.business.bean;

/**
 * 商家信息
 */
public class Shop {

	private String bi = "";
	private String bn = "";
	private String ba = "";
	private String bp = "";
	private String bd = "";
	private String bmg = "";
	/**
	 * lat and lon are kept as text. They must be parsed before any numeric use and may be "" or
	 * null.
	 */
	private String lat = "";
	private String lon = "";
	private String ssf = "";
	private String oof_f = "";
	private String typ = "";
	private String has_gold = "";

	public String getBi() {
		return bi;
	}

	public void setBi(String bi) {
		this.bi = bi;
	}

	public String getBn() {
		return bn;
	}

	public void setBn(String bn) {
		this.bn = bn;
	}

	public String getBa() {
		return ba;
	}

	public void setBa(String ba) {
		this.ba = ba;
	}

	public String getBp() {
		return bp;
	}

	public void setBp(String bp) {
		this.bp = bp;
	}

	public String getBd() {
		return bd;
	}

	public void setBd(String bd) {
		this.bd = bd;
	}

	/**
	 * After a save, LanmebexDecorationActivity returns this value as business_icon.
	 */
	public String getBmg() {
		return bmg;
	}

	public void setBmg(String bmg) {
		this.bmg = bmg;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getSsf() {
		return ssf;
	}

	public void setSsf(String ssf) {
		this.ssf = ssf;
	}

	public String getOof_f() {
		return oof_f;
	}

	public void setOof_f(String oof_f) {
		this.oof_f = oof_f;
	}

	public String getTyp() {
		return typ;
	}

	public void setTyp(String typ) {
		this.typ = typ;
	}

	public String getHas_gold() {
		return has_gold;
	}

	public void setHas_gold(String has_gold) {
		this.has_gold = has_gold;
	}

}
