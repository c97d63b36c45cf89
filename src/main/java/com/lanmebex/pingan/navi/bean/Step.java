/*
 * Serializable route step made of spoken instruction text and an end point. play uses that end
 * point as the far end of the step's segment.
 */
package com.lanmebex.pingan.navi.bean;

import java.io.Serializable;

/**
 * 路线中的一步：提示语和这一步的终点
 */
public class Step implements Serializable {

	private static final long serialVersionUID = 1L;

	private String html_instructions;
	/**
	 * Created up front so StepHandler can set lat and lng through the getter without a null check.
	 */
	private LatLng end_location = new LatLng();

	public String getHtml_instructions() {
		return html_instructions;
	}

	public void setHtml_instructions(String html_instructions) {
		this.html_instructions = html_instructions;
	}

	public LatLng getEnd_location() {
		return end_location;
	}

}
