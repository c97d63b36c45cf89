/*
 * Collects a Category for each category element in document order, copying id and name; a missing
 * attribute becomes null and overrides the "" default. wbjx maps list positions directly onto this
 * order.
 */
package com.lanmebex.pingan.around.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析商家分类：每条 &lt;category id name/&gt;
 */
public class CategoryHandler extends DefaultHandler {

	private List<Category> list = new ArrayList<Category>();

	public List<Category> getParsedData() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("category")) {
			Category c = new Category();
			c.setId(atts.getValue("id"));
			c.setName(atts.getValue("name"));
			list.add(c);
		}
	}

}
