/*
 * Turns each shop element into an AroundMe, in document order, copying the attributes straight
 * into its fields and its Other part. A missing attribute replaces the "" default with null,
 * except promotion, which becomes false.
 */
package com.lanmebex.pingan.around.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析周边商家：每条 &lt;shop id name address gold_content promotion distance phone/&gt;，
 * promotion 为 "1" 表示有优惠
 */
public class AroundMeHandler extends DefaultHandler {

	private List<AroundMe> list = new ArrayList<AroundMe>();

	public List<AroundMe> getParsedData() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("shop")) {
			AroundMe a = new AroundMe();
			a.setId(atts.getValue("id"));
			a.setName(atts.getValue("name"));
			a.setAddress(atts.getValue("address"));
			a.setGold_content(atts.getValue("gold_content"));
			// Any value other than exactly "1", including a missing attribute, means no promotion.
			a.getOther().setPromotion("1".equals(atts.getValue("promotion")));
			a.getOther().setDistance(atts.getValue("distance"));
			a.getOther().setPhone(atts.getValue("phone"));
			list.add(a);
		}
	}

}
