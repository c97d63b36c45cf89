/*
 * Collects the c attribute of every message element, in document order, into one list that is read
 * through getMessageList after parsing.
 */
package com.lanmebex.pingan.game.tiger;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析滚动喝彩消息：&lt;message c/&gt;，一条一个
 */
public class TigerMesHandler extends DefaultHandler {

	private List<String> messageList = new ArrayList<String>();

	public List<String> getMessageList() {
		return messageList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("message")) {
			// A message without c adds null, and the list is never cleared between parses.
			messageList.add(atts.getValue("c"));
		}
	}

}
