/*
 * SAX handler that builds a NoticeBean for each notice element. It keeps them in document order in
 * the single list that getList returns after parsing.
 */
package com.lanmebex.pingan.notice.parser;

import com.lanmebex.pingan.notice.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析公告列表：&lt;notice title time desc image/&gt;
 */
public class GetNoticeHandler extends DefaultHandler {

	private List<NoticeBean> list = new ArrayList<NoticeBean>();

	public List<NoticeBean> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Other elements are ignored, and a missing attribute leaves its field null. Parsing again
		// with the same handler appends to the same list.
		if (localName.equals("notice")) {
			NoticeBean bean = new NoticeBean();
			bean.setTitle(atts.getValue("title"));
			bean.setTime(atts.getValue("time"));
			bean.setDesc(atts.getValue("desc"));
			bean.setImage(atts.getValue("image"));
			list.add(bean);
		}
	}

}
