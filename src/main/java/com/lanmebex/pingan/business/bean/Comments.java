/*
 * Holds one comment entry as strings. CommentsHandler creates one per comment element, and
 * Serializable lets it be put into an Intent or Bundle.
 */
package com.lanmebex.pingan.business.bean;

import java.io.Serializable;

/**
 * 点评：ci 点评ID，g 评分（半星数 0..10），r_c 回复数，cmmg 点评图片
 */
public class Comments implements Serializable {

	/**
	 * A fixed id keeps an earlier serialized form readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields start as empty strings, but CommentsHandler sets every one from getValue, so an
	 * attribute missing from the reply leaves null, not "".
	 */
	private String ci = "";
	private String ui = "";
	private String un = "";
	private String umg = "";
	private String md = "";
	private String t_d = "";
	private String g = "";
	private String r_c = "";
	private String cmmg = "";

	public String getCi() {
		return ci;
	}

	public void setCi(String ci) {
		this.ci = ci;
	}

	public String getUi() {
		return ui;
	}

	public void setUi(String ui) {
		this.ui = ui;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}

	public String getUmg() {
		return umg;
	}

	public void setUmg(String umg) {
		this.umg = umg;
	}

	public String getMd() {
		return md;
	}

	public void setMd(String md) {
		this.md = md;
	}

	public String getT_d() {
		return t_d;
	}

	public void setT_d(String t_d) {
		this.t_d = t_d;
	}

	public String getG() {
		return g;
	}

	public void setG(String g) {
		this.g = g;
	}

	public String getR_c() {
		return r_c;
	}

	public void setR_c(String r_c) {
		this.r_c = r_c;
	}

	public String getCmmg() {
		return cmmg;
	}

	public void setCmmg(String cmmg) {
		this.cmmg = cmmg;
	}

}
