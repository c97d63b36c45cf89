/*
 * SAX handler for the reply to a private letter or a friend request. Each contact element starts a
 * new BaoDao that holds its status and display attributes.
 */
package com.lanmebex.pingan.contact.bean;

import com.lanmebex.pingan.business.bean.BaoDao;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析私信、加好友的返回：&lt;contact status display/&gt;
 */
public class ContactHandler extends DefaultHandler {

	private BaoDao contact;

	/** 没有 contact 元素时为 null */
	public BaoDao getParsedData() {
		// When there are several contact elements, only the last one is kept, because each start
		// replaces the field.
		return contact;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("contact")) {
			contact = new BaoDao();
			// A missing attribute gives null from Attributes.getValue, so callers may get a null
			// status or display.
			contact.setStatus(atts.getValue("status"));
			contact.setDisplay(atts.getValue("display"));
		}
	}

}
