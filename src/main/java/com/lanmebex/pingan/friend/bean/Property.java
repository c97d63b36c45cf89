package com.lanmebex.pingan.friend.bean;

/**
 * 地盘（拥有的商家）：bi 商家id，bn 名称，bmg 图片路径
 */
public class Property {

	private String bi;
	private String bn;
	private String bmg;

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

	public String getBmg() {
		return bmg;
	}

	public void setBmg(String bmg) {
		this.bmg = bmg;
	}

}
