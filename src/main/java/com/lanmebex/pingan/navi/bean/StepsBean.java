/*
 * Serializable container for a whole route (steps, totals and both addresses), which lets it
 * travel as an Intent extra. Only getters are exposed here.
 */
package com.lanmebex.pingan.navi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一条完整的路线（可随 Intent 传递）
 */
public class StepsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Step> steps;
	private Distance c_distance;
	private Duration c_duration;
	private String start_address;
	private String end_address;

	public List<Step> getSteps() {
		return steps;
	}

	public Distance getC_distance() {
		return c_distance;
	}

	public Duration getC_duration() {
		return c_duration;
	}

	public String getStart_address() {
		return start_address;
	}

	public String getEnd_address() {
		return end_address;
	}

}
