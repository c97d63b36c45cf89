/*
 * Collects one Advertisement per ad element, in document order, copying its six attributes as
 * strings. Attributes.getValue gives null for a missing attribute, and other elements are ignored.
 * getParsedData returns the same list the parser fills, so it is complete only after parsing ends.
 */
package com.lanmebex.pingan.applist.advert.parser;

import com.lanmebex.pingan.applist.advert.bean.Advertisement;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析广告列表：&lt;ad t s_t url tm mg c/&gt;
 */
public class AdvertisementHandler extends DefaultHandler {

	private ArrayList<Advertisement> list = new ArrayList<Advertisement>();

	public ArrayList<Advertisement> getParsedData() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("ad")) {
			Advertisement ad = new Advertisement();
			ad.setT(atts.getValue("t"));
			ad.setS_t(atts.getValue("s_t"));
			ad.setUrl(atts.getValue("url"));
			ad.setTm(atts.getValue("tm"));
			ad.setMg(atts.getValue("mg"));
			ad.setC(atts.getValue("c"));
			list.add(ad);
		}
	}

}
