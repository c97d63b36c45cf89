/*
 * Collects each promotion element of a reply into a list, in document order. Attributes are copied
 * as given, so a missing one becomes null.
 */
package com.lanmebex.pingan.business.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析促销信息：每条 &lt;promotion pn pmd pmg/&gt;
 */
public class PromotionHandler extends DefaultHandler {

	private List<Promotion> list = new ArrayList<Promotion>();

	/**
	 * Returns the list itself. It is empty when the reply holds no promotion element.
	 */
	public List<Promotion> getParsedData() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("promotion")) {
			Promotion p = new Promotion();
			p.setPn(atts.getValue("pn"));
			p.setPmd(atts.getValue("pmd"));
			p.setPmg(atts.getValue("pmg"));
			list.add(p);
		}
	}

}
