/*
 * Captures the url attribute of a link element; getParsedData returns the last one parsed, or null
 * if none was seen.
 */
package com.lanmebex.pingan.game.tiger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析图片所链的网址：&lt;link url/&gt;（不带 http://）
 */
public class TigerURLHandler extends DefaultHandler {

	private String url;

	public String getParsedData() {
		return url;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("link")) {
			url = atts.getValue("url");
		}
	}

}
