/*
 * Plain holder for one sync-site entry, filled by AppStartHandler from the attributes of a syn
 * element. Every field is the raw attribute string and stays null when that attribute is absent.
 */
package com.lanmebex.pingan.latestnews.recordnews.bean;

/**
 * 同步站点：syni 站点id，synt 名称，syns 状态（1 已同步），syn0mg 未同步图标，sysn1mg 已同步图标
 */
public class SynBean {

	private String syni;
	private String synt;
	private String syns;
	private String syn0mg;
	/**
	 * The getter, setter and attribute all use this exact spelling, and AppStartHandler reads the
	 * attribute of the same name.
	 */
	private String sysn1mg;

	public String getSyni() {
		return syni;
	}

	public void setSyni(String syni) {
		this.syni = syni;
	}

	public String getSynt() {
		return synt;
	}

	public void setSynt(String synt) {
		this.synt = synt;
	}

	public String getSyns() {
		return syns;
	}

	public void setSyns(String syns) {
		this.syns = syns;
	}

	public String getSyn0mg() {
		return syn0mg;
	}

	public void setSyn0mg(String syn0mg) {
		this.syn0mg = syn0mg;
	}

	public String getSysn1mg() {
		return sysn1mg;
	}

	public void setSysn1mg(String sysn1mg) {
		this.sysn1mg = sysn1mg;
	}

}
