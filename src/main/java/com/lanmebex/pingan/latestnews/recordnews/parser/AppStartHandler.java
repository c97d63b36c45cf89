/*
 * Builds one SynBean per syn element, in document order, copying its five attributes; getList
 * returns the list once parsing ends.
 */
package com.lanmebex.pingan.latestnews.recordnews.parser;

import com.lanmebex.pingan.latestnews.recordnews.bean.SynBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析同步站点列表：&lt;syn syni synt syns syn0mg sysn1mg/&gt;
 */
public class AppStartHandler extends DefaultHandler {

	private List<SynBean> list = new ArrayList<SynBean>();

	public List<SynBean> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Other elements are skipped. The list is never cleared, so one instance serves one
		// response.
		if (localName.equals("syn")) {
			SynBean bean = new SynBean();
			bean.setSyni(atts.getValue("syni"));
			bean.setSynt(atts.getValue("synt"));
			bean.setSyns(atts.getValue("syns"));
			bean.setSyn0mg(atts.getValue("syn0mg"));
			bean.setSysn1mg(atts.getValue("sysn1mg"));
			list.add(bean);
		}
	}

}
