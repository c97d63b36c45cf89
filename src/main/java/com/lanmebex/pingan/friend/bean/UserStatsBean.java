/*
 * Plain holder for the three count attributes read by UserStatsHandler. The counts are kept as
 * Strings just as the reply gives them.
 */
package com.lanmebex.pingan.friend.bean;

/**
 * 个人主页的计数：m_c 消息数，f_c 好友数，b_c 地盘数
 */
public class UserStatsBean {

	private String m_c;
	private String f_c;
	private String b_c;

	public String getM_c() {
		return m_c;
	}

	public void setM_c(String m_c) {
		this.m_c = m_c;
	}

	public String getF_c() {
		return f_c;
	}

	public void setF_c(String f_c) {
		this.f_c = f_c;
	}

	public String getB_c() {
		return b_c;
	}

	public void setB_c(String b_c) {
		this.b_c = b_c;
	}

}
