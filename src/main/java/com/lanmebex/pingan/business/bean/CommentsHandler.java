/*
 * Turns each comment element into a Comments object and appends it, in document order, to one
 * list. The same element name serves both comments and their replies, so the caller decides which
 * request it parsed.
 */
package com.lanmebex.pingan.business.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析点评（及点评的回复）：每条 &lt;comment ci ui un umg md t_d g r_c cmmg/&gt;
 */
public class CommentsHandler extends DefaultHandler {

	private List<Comments> list = new ArrayList<Comments>();

	/**
	 * Returns the live list. Use a fresh handler for each parse, or entries from earlier parses
	 * stay in it.
	 */
	public List<Comments> getParsedData() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("comment")) {
			Comments c = new Comments();
			c.setCi(atts.getValue("ci"));
			c.setUi(atts.getValue("ui"));
			c.setUn(atts.getValue("un"));
			c.setUmg(atts.getValue("umg"));
			c.setMd(atts.getValue("md"));
			c.setT_d(atts.getValue("t_d"));
			// g is stored exactly as sent; nothing checks that it lies within 0..10.
			c.setG(atts.getValue("g"));
			c.setR_c(atts.getValue("r_c"));
			c.setCmmg(atts.getValue("cmmg"));
			list.add(c);
		}
	}

}
