/*
 * Plain holder for one history row filled by HistoryHandler. Any field may be null when its
 * attribute was missing.
 */
package com.lanmebex.pingan.friend.bean;

/**
 * 历史记录一条：bn 商家名，un 回复者，md 内容，t_d 时间
 */
public class History {

	private String bn;
	/**
	 * FriendHistoryActivity shows un only when bn is null.
	 */
	private String un;
	private String md;
	private String t_d;

	public String getBn() {
		return bn;
	}

	public void setBn(String bn) {
		this.bn = bn;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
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

}
