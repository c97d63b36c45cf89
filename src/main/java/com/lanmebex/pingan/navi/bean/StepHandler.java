/*
 * SAX handler that reads one route reply. A route element fills the totals and addresses, and each
 * step element appends a Step in document order. Callers read the getters after parsing, and the
 * step list is what play.initPlay takes.
 */
package com.lanmebex.pingan.navi.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析导航路线：&lt;route distance duration start_address end_address/&gt;
 * 和每一步 &lt;step html_instructions lat lng/&gt;（lat、lng 为这一步终点）
 */
public class StepHandler extends DefaultHandler {

	private List<Step> steps = new ArrayList<Step>();
	private Distance distance = new Distance();
	private Duration duration = new Duration();
	/**
	 * Both addresses start empty rather than null. A route element that lacks the attribute still
	 * sets them to null.
	 */
	private String start_address = "";
	private String end_address = "";

	public List<Step> getParsedData() {
		return steps;
	}

	public Distance getDistance() {
		return distance;
	}

	public Duration getDuration() {
		return duration;
	}

	public String getStart_address() {
		return start_address;
	}

	public String getEnd_address() {
		return end_address;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// A second route element would overwrite the totals, while steps from every route land in
		// the same list.
		if (localName.equals("route")) {
			distance.setText(atts.getValue("distance"));
			duration.setText(atts.getValue("duration"));
			start_address = atts.getValue("start_address");
			end_address = atts.getValue("end_address");
		} else if (localName.equals("step")) {
			Step step = new Step();
			step.setHtml_instructions(atts.getValue("html_instructions"));
			step.getEnd_location().setLat(atts.getValue("lat"));
			step.getEnd_location().setLng(atts.getValue("lng"));
			steps.add(step);
		}
	}

}
