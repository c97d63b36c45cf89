/*
 * Copies status and display from a baodao element into one BaoDao. If several such elements
 * arrive, the last one wins. If none arrives, both fields stay null.
 */
package com.lanmebex.pingan.business.bean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析发表后的答复：&lt;baodao status display/&gt;
 */
public class BaoDaoHandler extends DefaultHandler {

	/**
	 * One instance per handler. getParsedData returns this same object, so the caller sees
	 * whatever parsing has set.
	 */
	private BaoDao baoDao = new BaoDao();

	public BaoDao getParsedData() {
		return baoDao;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("baodao")) {
			baoDao.setStatus(atts.getValue("status"));
			baoDao.setDisplay(atts.getValue("display"));
		}
	}

}
