/*
 * Appends a Visitors object for every visitor element, keeping document order. Other elements are
 * ignored, so a reply without visitors yields an empty list.
 */
package com.lanmebex.pingan.business.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析光临信息：每条 &lt;visitor ui un umg t_d/&gt;
 */
public class VisitorsHandler extends DefaultHandler {

	private List<Visitors> list = new ArrayList<Visitors>();

	/**
	 * Returns the list itself, not a copy, so later parses with this handler add to what the
	 * caller holds.
	 */
	public List<Visitors> getParsedData() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("visitor")) {
			Visitors v = new Visitors();
			v.setUi(atts.getValue("ui"));
			v.setUn(atts.getValue("un"));
			v.setUmg(atts.getValue("umg"));
			v.setT_d(atts.getValue("t_d"));
			list.add(v);
		}
	}

}
