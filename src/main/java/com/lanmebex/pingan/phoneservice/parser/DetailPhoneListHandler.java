/*
 * SAX handler that collects a PhoneServiceBean for every hotline element, in document order, into
 * the list that getList returns.
 */
package com.lanmebex.pingan.phoneservice.parser;

import com.lanmebex.pingan.phoneservice.bean.PhoneServiceBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析某一分类或搜索到的热线：&lt;hotline name phone image/&gt;
 */
public class DetailPhoneListHandler extends DefaultHandler {

	private List<PhoneServiceBean> list = new ArrayList<PhoneServiceBean>();

	public List<PhoneServiceBean> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Only hotline elements count, and missing attributes give null fields. Parsing again with
		// the same handler keeps growing the same list.
		if (localName.equals("hotline")) {
			PhoneServiceBean bean = new PhoneServiceBean();
			bean.setName(atts.getValue("name"));
			bean.setPhone(atts.getValue("phone"));
			bean.setImage(atts.getValue("image"));
			list.add(bean);
		}
	}

}
