/*
 * SAX handler that turns each shop element into a Shop with its bi, bn and bmg attributes. Shops
 * are added to one list in document order.
 */
package com.lanmebex.pingan.friend.bean;

import com.lanmebex.pingan.business.bean.Shop;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析地盘列表：&lt;shop bi bn bmg/&gt;
 */
public class PropertyHandler extends DefaultHandler {

	/**
	 * Created with the handler and never replaced, so getList never returns null.
	 */
	private List<Shop> list = new ArrayList<Shop>();

	public List<Shop> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("shop")) {
			Shop p = new Shop();
			p.setBi(atts.getValue("bi"));
			p.setBn(atts.getValue("bn"));
			p.setBmg(atts.getValue("bmg"));
			// Duplicate shop elements are not merged; each one adds its own row.
			list.add(p);
		}
	}

}
